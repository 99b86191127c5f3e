/*
 * Static image sprite for a pocket, carrying an effect_type that starts at -1.
 */
package com.brirenix.pool.engine;

import com.privalor.basket.resources.Texture;
import com.privalor.basket.sprites.StaticImageSprite;

public class PoolHole extends StaticImageSprite {
    public  int effect_type = -1;
    public PoolHole(Texture texture) {
        super(texture);


    }
}
