package com.brirenix.pool.engine;

import com.privalor.basket.sprites.LineSprite;

/**
 * One cushion segment of the table, a line the balls bounce off. It is never drawn; a hidden one
 * is skipped by the collision and aim tests.
 */
public class PoolBlocker extends LineSprite {
	/**
	 * Cap on the sideways speed that a ball's spin turns into when it hits this cushion.
	 */
	public float force;
}
