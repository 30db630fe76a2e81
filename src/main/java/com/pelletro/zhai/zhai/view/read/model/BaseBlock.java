/*
 * Base for one drawable piece of a text line, such as a single character or a string. It holds the
 * slot the layout gives it (x, y, width, height) apart from the real size of its content. layout()
 * places the content inside that slot by gravity, and subclasses say whether the block is
 * clickable and how it is copied.
 */
package com.pelletro.zhai.zhai.view.read.model;

/**
 * 基础块
 */
public abstract class BaseBlock {
	/**
	 * Alignment of the content inside its slot; DEFAULT behaves like CENTER in layout().
	 */
	public static final int GRAVITY_DEFAULT = -1;
	public static final int GRAVITY_LEFT = 0;
	public static final int GRAVITY_CENTER = 1;
	public static final int GRAVITY_RIGHT = 2;

	/** 宽高 */
	private float width, height;
	/** 绘制到的位置 */
	private float x, y;
	/** 居中方式 */
	private int gravity = GRAVITY_DEFAULT;
	/** 链接 */
	private String url = "";
	/** 标记点 */
	private int pos = 0;
	/** 是否高亮 */
	private boolean isHighlight = false;
	// 是否加下划线,在绘制的时候使用
	private boolean unLine = false;
	/**
	 * Plain counter with no logic attached here; it starts at 0.
	 */
	private int selectNum = 0;
	/*******************/
	/** 真实宽高 */
	private float contentWidth, contentHeight;
	/** 真实绘制到的位置 */
	private float contentX, contentY;

	/**
	 * Every field starts at its default: zero size and position, DEFAULT gravity, an empty url and
	 * no highlight.
	 */
	public BaseBlock() {
	}

	/** 获取宽度 */
	public float getWidth() {
		return width;
	}

	/** 设置宽度 */
	public void setWidth(float width) {
		this.width = width;
	}

	/** 获取高度 */
	public float getHeight() {
		return height;
	}

	/** 设置高度 */
	public void setHeight(float height) {
		this.height = height;
	}

	/** 获取X坐标 */
	public float getX() {
		return x;
	}

	/** 设置X坐标 */
	public void setX(float x) {
		this.x = x;
	}

	/** 获取Y坐标 */
	public float getY() {
		return y;
	}

	/** 设置Y坐标 */
	public void setY(float y) {
		this.y = y;
	}

	/** 设置链接 */
	public void setUrl(String url) {
		this.url = url;
	}

	/** 获取链接 */
	public String getUrl() {
		return this.url;
	}

	/** 设置对齐方式 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/** 获取对齐方式 */
	public int getGravity() {
		return gravity;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public float getContentHeight() {
		return this.contentHeight;
	}

	/**
	 * Real content height, used by layout() to centre the content vertically inside the slot
	 * height.
	 */
	public void setContentHeight(float contenHeight) {
		this.contentHeight = contenHeight;
	}

	public float getContentWidth() {
		return this.contentWidth;
	}

	public void setContentWidth(float contentWidth) {
		this.contentWidth = contentWidth;
	}

	public float getContentY() {
		return this.contentY;
	}

	public void setContentY(float contentY) {
		this.contentY = contentY;
	}

	public float getContentX() {
		return this.contentX;
	}

	public void setContentX(float contentX) {
		this.contentX = contentX;
	}

	public boolean isHighlight() {
		return isHighlight;
	}

	public void setHighlight(boolean isHighlight) {
		this.isHighlight = isHighlight;
	}

	public boolean isUnLine() {
		return unLine;
	}

	public void setUnLine(boolean unLine) {
		this.unLine = unLine;
	}

	public int getSelectNum() {
		return selectNum;
	}

	public void setSelectNum(int selectNum) {
		this.selectNum = selectNum;
	}

	/** 对齐设置 */
	public void layout() {

		///////////////居中对齐
		contentY = y + (height - contentHeight)/2;
		
	    // contentY is first centred vertically in the slot, then contentX is set by gravity.
	    // Example: x 10, width 20, contentWidth 14 gives 10 for left, 13 for centre and 16 for
	    // right. Any other gravity value leaves contentX unchanged.
	    switch (gravity) {
		case GRAVITY_LEFT: // 靠左
			contentX = x;
			break;
		case GRAVITY_CENTER: // 居中
			contentX = x + (width - this.contentWidth) / 2;
			break;
		case GRAVITY_RIGHT: // 靠右对齐
			contentX = x + width - this.contentWidth;
			break;
		// DEFAULT uses the same centring as CENTER.
		case GRAVITY_DEFAULT:// 默认居中
			contentX = x + (width - this.contentWidth) / 2;
			break;
		}
	}

	/**
	 * Subclasses decide whether the block responds to taps.
	 */
	public abstract boolean isClick();

	/**
	 * Returns a new block of the same kind; what gets copied is up to each subclass.
	 */
	public abstract BaseBlock cloneBlock();
}
