package com.melnetor.antibiotic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button of the level grid. Its drawable in the layout is a layer-list holding the layer
 * x_level_drawable, which SelectLevelActivity replaces with the level image.
 */
public class LevelButton extends ImageButton {

	public LevelButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
