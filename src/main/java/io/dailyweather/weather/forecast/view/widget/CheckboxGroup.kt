/*
 * Makes every CheckBox nested anywhere inside this layout behave as a single-choice group,
 * starting from the resource id given in the CheckboxGroup attribute. On each layout pass it
 * clears all boxes, attaches click handlers and re-checks the box whose id is in checkId. A click
 * that checks a box unchecks the rest and records that id. A click that would uncheck the selected
 * box re-checks it, so the selection can never be cleared by the user.
 */
package io.dailyweather.weather.forecast.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout

import io.dailyweather.weather.forecast.R

class CheckboxGroup(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {
    var checkId = 0
        private set
    /**
     * Collected once, on first use from onLayout, so checkboxes added to the hierarchy later are
     * not part of the group.
     */
    private val checkboxes by lazy {
        getAllCheckboxInViewGroup(this)
    }

    init {
        val arr = context.obtainStyledAttributes(attributeSet, R.styleable.CheckboxGroup)
        // Reads the first attribute of the styleable as a resource id, with 0 when it is absent.
        checkId = arr.getResourceId(0, 0)
        arr.recycle()
    }

    private fun initCheckboxGroup() {
        unCheckAll()
        checkboxes.forEach { checkbox ->
            checkbox.setOnClickListener {
                if (checkbox.isChecked) {
                    unCheckAll()
                    checkbox.isChecked = true
                    checkId = checkbox.id
                }

                if (checkId == checkbox.id) {
                    checkbox.isChecked = true
                }
            }
        }

        findViewById<CheckBox>(checkId)?.let {
            it.isChecked = true
        }
    }

    private fun unCheckAll() = checkboxes.forEach { it.isChecked = false }

    /**
     * Walks the tree depth-first, so boxes come back in layout order, including those inside
     * nested groups.
     */
    private fun getAllCheckboxInViewGroup(viewgroup: ViewGroup): List<CheckBox> {
        val checkBoxes = mutableListOf<CheckBox>()
        for (i in 0..viewgroup.childCount - 1) {
            val view = viewgroup.getChildAt(i)
            if (view is CheckBox) {
                checkBoxes.add(view)
            } else if (view is ViewGroup) {
                checkBoxes.addAll(getAllCheckboxInViewGroup(view))
            }
        }
        return checkBoxes
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        initCheckboxGroup()
    }
}
