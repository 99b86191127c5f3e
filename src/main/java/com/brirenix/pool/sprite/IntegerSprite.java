/*
 * Shows a fixed-width number after a prefix. The sprite is its own CharSequence: setValue fills a
 * digit buffer and passes the sprite itself to setText, so charAt and length supply the
 * characters.
 */
package com.brirenix.pool.sprite;

public class IntegerSprite extends TextSprite implements CharSequence {
	private int lastValue = -1;
	private CharSequence lastCS;
	private boolean fillZero = true;
	private char[] buf;
	private int len;	
	private CharSequence prefix;
	
	public IntegerSprite(CharSequence prefix, TileTextureFont font, int len) {
		super(font);
		this.prefix = prefix;
		this.buf = new char[len];
		this.len = len;
		this.setValue(0);
	}
	
	public void setValue(int value) {
		// Digits are written from the right end. With fillZero, unused places are zeros; without
		// it, they are spaces. For example, 42 with len 3 gives "042" or " 42". Digits beyond len
		// are dropped, so 1234 with len 3 gives "234".
		if (value != this.lastValue) {
			this.lastValue = value;
			int i;
			for (i = 0; i < this.len; i++) {
				buf[this.len - 1 - i] = (char) ((value % 10) + '0');
				value /= 10;
				if (!fillZero && value == 0) {
					break;
				}
			}
			
			for (i = i + 1; i < this.len; i++) {
				buf[this.len - 1 - i] = ' ';
			}
			this.lastCS = this;
			this.setText(this);
		} else if (lastCS != this) {
			lastCS = this;
			this.setText(this);
		}
	}
	
	public int getValue() {
		return this.lastValue;
	}
	
	public void setFillZero(boolean value) {
		if (fillZero != value)
		{
			this.fillZero = value;
			// Lowering lastValue makes the next setValue see a new value, so the buffer is redrawn
			// with the new padding.
			this.lastValue--;
			this.setValue(this.lastValue + 1);
		}
	}
	
	public char charAt(int index) {
		if (index < prefix.length()) {
			return prefix.charAt(index);
		}
		return buf[index - prefix.length()];
	}

	public int length() {
		return prefix.length() + len;
	}

	public CharSequence subSequence(int start, int end) {
		throw new UnsupportedOperationException();
	}
	
	public void setValue(CharSequence text) {
		this.lastCS = text;
		this.setText(text);
	}
}
