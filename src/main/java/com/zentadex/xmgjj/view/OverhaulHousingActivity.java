/*
 * Subclasses the renovated-housing withdrawal screen and changes only the build-type name it hands
 * back to that screen.
 */
package com.zentadex.xmgjj.view;

/**
 * 大修自住住房提取: the same form, materials and request as the rebuild withdrawal (draw reason 14,
 * "翻建、大修自住住房", code 6018), with 大修 as the build type.
 */
public class OverhaulHousingActivity extends RenovatedHousingActivity {

	@Override
	protected String buildTypeName() {
		return "大修";
	}
}
