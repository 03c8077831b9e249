package com.ralvetor.mobile_performance.service.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ralvetor.mobile_performance.service.variantHelper;

public class Resources
{
	static Drawable getLogo(Context context)
	{
		android.content.res.Resources appResources = context.getResources();
		int logoResource = appResources.getIdentifier(variantHelper.getLogoName(), "drawable", context.getPackageName());
		return appResources.getDrawable(logoResource);
	}
}
