/*
 * Mutable holder for one image's description: address, id, position, size and a focus rectangle,
 * each set and read through plain accessors with no checks.
 */
package com.prisavo.wae.Animation;

import android.graphics.RectF;

/**
 * One image of a WindowView as the page's JSON describes it: asset address, place, size and its
 * focus rectangle.
 */
public class JSViewInfo {
	private String address;
	private String id;
	private float width;
	private float hight;
	private float x;
	private float y;
	/**
	 * setRectf keeps the given RectF itself, not a copy, so later changes to that object show
	 * through getRectf.
	 */
	private RectF rectf;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHight() {
		return hight;
	}

	public void setHight(float hight) {
		this.hight = hight;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public RectF getRectf() {
		return rectf;
	}

	public void setRectf(RectF rectf) {
		this.rectf = rectf;
	}
}
