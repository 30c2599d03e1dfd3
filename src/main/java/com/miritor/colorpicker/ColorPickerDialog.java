/*
 * Shows a dialog holding the ColorPicker wheel and a grid of palette colors read from a resource
 * array, and reports the choice to a listener when OK is pressed. The constructor only stores the
 * start color, the selector flag, the selected palette index and the listener; onCreate applies
 * them to the views. Choosing a swatch copies its color into the wheel and sets the picker's
 * selector flag. Any later touch on the wheel clears that flag, so the flag decides which color OK
 * reports.
 */
package com.miritor.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.miritor.scratchdraw.R;

import java.util.ArrayList;

public class ColorPickerDialog extends Dialog implements View.OnClickListener {

    private ColorPicker colorPicker;
    private GridView colorGrid;
    private Button okButton, cancelButton;
    private final ColorPickedListener listener;

    private Context context;
    /**
     * Starts as the caller's color and is overwritten with each palette color chosen, so on OK it
     * holds the last swatch color.
     */
    private int initialColor;
    private boolean showSelector;
    /**
     * The palette position to mark as selected; a value outside the palette, such as -1, leaves
     * every swatch unmarked.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_color_picker);

        // WRAP_CONTENT sizing and a transparent window background let the dialog take its size and
        // look from the layout.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        okButton = findViewById(R.id.dlg_cp_BtnOk);
        cancelButton = findViewById(R.id.dlg_cp_BtnCancel);
        colorPicker = findViewById(R.id.dlg_cp_ColorPicker);
        colorGrid = findViewById(R.id.dlg_cp_GridColor);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        Log.d("ColorPickerDialog", "onCreate : " + initialColor);
        colorPicker.setColor(initialColor);
        colorPicker.setColorSelectorOption(showSelector);


        int[] colors = context.getResources().getIntArray(R.array.colors);
        final ArrayList<ColorItem> colorItems = new ArrayList<ColorItem>();
        for (int i = 0; i < colors.length; i++) {
            ColorItem colorItem = new ColorItem();
            if (selectedIndex == i) {
                colorItem.setSelected(true);
            } else {
                colorItem.setSelected(false);
            }
            colorItem.setColor(colors[i]);
            colorItems.add(colorItem);
        }

        final ColorAdapter adapter = new ColorAdapter(context, colorItems);
        colorGrid.setAdapter(adapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Clears every mark before setting the new one, so at most one swatch is selected;
                // notifyDataSetChanged then redraws the selector images.
                for (int i = 0; i < colorItems.size(); i++) {
                    if (colorItems.get(i).getSelected()) {
                        colorItems.get(i).setSelected(false);
                    }
                }

                colorItems.get(position).setSelected(true);
                adapter.notifyDataSetChanged();

                initialColor = colorItems.get(position).getColor();
                colorPicker.setColor(initialColor);
                // setColor does not redraw the wheel, so it is invalidated explicitly here.
                colorPicker.invalidate();
                colorPicker.setColorSelectorOption(true);

                selectedIndex = position;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_cp_BtnOk:
                // A true flag means the last pick was a swatch, so its color and index are
                // reported. Otherwise the wheel was used last, so the wheel's color is reported
                // with -1 as the index.
                if (colorPicker.getColorSelectorOption()) {
                    Log.d("ColorPickerDialog", "Color mInitialColor : " + initialColor);
                    listener.onColorPicked(initialColor, colorPicker.getColorSelectorOption(), selectedIndex);
                } else {
                    int selectedColor = colorPicker.getColor();
                    Log.d("ColorPickerDialog", "Color selectedColor : " + selectedColor);
                    listener.onColorPicked(selectedColor, colorPicker.getColorSelectorOption(), -1);
                }
                dismiss();
                break;

            case R.id.dlg_cp_BtnCancel:
                dismiss();
                break;
        }
    }

    public ColorPickerDialog(Context context, int initialColor, boolean showSelector, int selectedIndex, ColorPickedListener listener) {
        super(context);
        Log.d("ColorPickerDialog", "ColorPickerDialog : " + initialColor);
        this.context = context;
        this.listener = listener;
        this.initialColor = initialColor;
        this.showSelector = showSelector;
        this.selectedIndex = selectedIndex;
    }

    /**
     * onColorPicked receives the color, whether it came from the palette, and the palette index or
     * -1.
     */
    public interface ColorPickedListener {
        void onColorPicked(int color, boolean showSelector, int selectedIndex);
    }
}
