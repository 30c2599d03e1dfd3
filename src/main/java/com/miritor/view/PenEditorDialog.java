/*
 * Shows a pen editor dialog where the user picks a drawing tool and a pen size. Both are restored
 * from a private SharedPreferences file on open, and on saving they are written back and handed to
 * the PenChosenListener that the opening context must implement. Size comes from five preset
 * radios (2, 5, 10, 20 or 30) or from a seek bar giving progress/10 between 0.2 and 30. radioFlag
 * and radioPosition record which one was used and steer the restore on the next open. Tapping a
 * tool saves and closes unless the size was changed first, and Cancel closes without saving.
 */
package com.miritor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miritor.scratchdraw.R;
import com.miritor.view.DrawPathZoom.ControlType;

import java.util.List;

public class PenEditorDialog extends Dialog implements View.OnClickListener {

    private final static String TAG = "PenEditorDialog";

    /**
     * Held in the same units as the presets, and the seek bar maps progress to tenths of it, so
     * this default of 10.0 matches progress 100 and preset 3.
     */
    public float penSize = 10.0f;
    private Context context;
    /**
     * Holds the name of the chosen ControlType constant as a string, the form written to and read
     * back from the ControlType preference.
     */
    private String selectedTool;
    /**
     * True when the size comes from a preset radio. It is saved as RadioFlag and decides which
     * restore branch onCreate takes on the next open.
     */
    private boolean radioFlag;
    /**
     * Set to 1 to 5 by the preset last applied, and stays 0 until one is applied. A saved 0
     * restores with no radio checked.
     */
    private int radioPosition;
    /**
     * Set once the size is changed by a radio or the seek bar, and nothing in this class sets it
     * back to false. After that, tool taps no longer save and close.
     */
    private boolean seekBarTouched = false;

    private LinearLayout
            eraserLayout,
            fillLayout,
            pencilLayout,
            dotBrushLayout,
            zoomSelectLayout,
            airbrushMarkerLayout,
            airbrushMarker2Layout,
            airbrushMarker3Layout,
            airbrushMarker4Layout,
            fountainMarkerLayout,
            fountainMarker2Layout;


    private ImageView
            eraserIcon,
            fillIcon,
            pencilIcon,
            dotBrushIcon,
            zoomSelectIcon,
            airbrushMarkerIcon,
            airbrushMarker2Icon,
            airbrushMarker3Icon,
            airbrushMarker4Icon,
            fountainMarkerIcon,
            fountainMarker2Icon;


    /**
     * Static, so all instances share the editor and preferences that the latest onCreate opened.
     */
    static SharedPreferences.Editor prefsEditor;
    private PenChosenListener listener;
    /**
     * Read in onCreate, so changing it before the dialog is first shown decides the mode the
     * preference file is opened with.
     */
    public static int prefMode = Context.MODE_PRIVATE;

    private Button
            cancelButton,
            okButton;

    private RadioGroup
            penSizeGroup;

    private CheckBox zoomSelectCheckBox;

    static SharedPreferences prefs;
    private RadioButton sizeRadio1, sizeRadio2, sizeRadio3, sizeRadio4, sizeRadio5;
    private SeekBar penSizeBar;
    private TextView penSizeLabel;

    public PenEditorDialog(Context context) {
        super(context);
        this.context = context;

        // The context given here must implement PenChosenListener, or this cast throws
        // ClassCastException while the dialog is being constructed.
        listener = (PenChosenListener) this.context;
    }

    class PenSizeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Sets penSize and radioPosition from whichever preset is now checked and marks the
            // size as coming from a preset.
            applyRadioSize();
            // Hides the bar's thumb while a preset is in effect. onProgressChanged puts it back.
            penSizeBar.setThumb(null);
            penSizeLabel.setText(String.valueOf(getPenSize()));
            // Counts a preset pick as a size change, so later tool taps only move the highlight
            // and the user has to press OK.
            seekBarTouched = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        // Reassigns the shared static prefs and editor each time a dialog instance is created.
        prefs = context.getSharedPreferences("PenEditorDialogSharePref", prefMode);
        prefsEditor = prefs.edit();

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pen_editor);

        //Set Layout Params
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the current attributes so that only width and height change, to wrap the content.
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(layoutParams);

        //LinearLayouts of each tool to create a background color changing effect when selection is made
        eraserLayout = findViewById(R.id.pe_LlEraser); //Instantiate eraser layout
        fillLayout = findViewById(R.id.pe_LlFill); //Instantiate fill layout
        pencilLayout = findViewById(R.id.pe_LlPencil); //Instantiate pencil layout
        dotBrushLayout = findViewById(R.id.pe_LlDotBrush); //Instantiate dotbrush layout
        zoomSelectLayout = findViewById(R.id.pe_LlZoomSelect); //Instantiate zoomselect layout
        airbrushMarkerLayout = findViewById(R.id.pe_LlAm); //Instantiate airbrush marker layout
        airbrushMarker2Layout = findViewById(R.id.pe_LlAm2); //Instantiate airbrush marker layout
        airbrushMarker3Layout = findViewById(R.id.pe_LlAm3); //Instantiate airbrush marker layout
        airbrushMarker4Layout = findViewById(R.id.pe_LlAm4); //Instantiate airbrush marker layout
        fountainMarkerLayout = findViewById(R.id.pe_LlPm); //Instantiate fountain marker layout
        fountainMarker2Layout = findViewById(R.id.pe_LlPm2); // Instantiate fountain marker layout

        //ImageViews of each tool to set selected tool
        eraserIcon = findViewById(R.id.pe_IvEraser); //Instantiate eraser
        fillIcon = findViewById(R.id.pe_IvFill); //Instantiate fill
        pencilIcon = findViewById(R.id.pe_IvPencil); //Instantiate pencil
        dotBrushIcon = findViewById(R.id.pe_IvDotBrush); //Instantiate dot brush
        zoomSelectIcon = findViewById(R.id.pe_IvZoomSelect); //Instantiate zoom select
        airbrushMarkerIcon = findViewById(R.id.pe_IvAm); //Instantiate airbrush marker
        airbrushMarker2Icon = findViewById(R.id.pe_IvAm2); //Instantiate airbrush marker
        airbrushMarker3Icon = findViewById(R.id.pe_IvAm3); //Instantiate airbrush marker
        airbrushMarker4Icon = findViewById(R.id.pe_IvAm4);
        fountainMarkerIcon = findViewById(R.id.pe_IvPm); //Instantiate fountain marker
        fountainMarker2Icon = findViewById(R.id.pe_IvPm2); //Instantiate fountain marker

        penSizeGroup = findViewById(R.id.pe_radioPenSize);
        sizeRadio1 = findViewById(R.id.pe_radioSize_1);
        sizeRadio2 = findViewById(R.id.pe_radioSize_2);
        sizeRadio3 = findViewById(R.id.pe_radioSize_3);
        sizeRadio4 = findViewById(R.id.pe_radioSize_4);
        sizeRadio5 = findViewById(R.id.pe_radioSize_5);

        cancelButton = findViewById(R.id.pe_btn_cancel);
        okButton = findViewById(R.id.pe_btn_ok);

        penSizeLabel = findViewById(R.id.pe_tv_pensize);
        zoomSelectCheckBox = findViewById(R.id.pe_ChkZoomSelect);

        // Each radio gets its own listener instance. They share state only through the dialog's
        // fields.
        sizeRadio1.setOnClickListener(new PenSizeClickListener());
        sizeRadio2.setOnClickListener(new PenSizeClickListener());
        sizeRadio3.setOnClickListener(new PenSizeClickListener());
        sizeRadio4.setOnClickListener(new PenSizeClickListener());
        sizeRadio5.setOnClickListener(new PenSizeClickListener());

        penSizeBar = findViewById(R.id.pe_SeekBar);

        // A missing or empty saved tool falls back to DRAW.
        if(TextUtils.isEmpty(prefs.getString("ControlType", ""))){
            selectTool(DrawPathZoom.ControlType.DRAW);
        }else {
            // valueOf throws IllegalArgumentException if the stored string is not the name of a
            // ControlType constant.
            selectTool(ControlType.valueOf(prefs.getString("ControlType", "")));
        }


        // Only the checkbox state is restored here. Its current state is saved again in
        // savePreferences.
        zoomSelectCheckBox.setChecked(prefs.getBoolean("ZoomFlag", false));

        if(prefs.getBoolean("RadioFlag", false)){
            // Positions 1 to 5 map to the five preset radios in order, and any other value, such
            // as the default 0, checks none.
            switch(prefs.getInt("RadioPosition", 0)) {
                case 1:
                    sizeRadio1.setChecked(true);
                    break;

                case 2:
                    sizeRadio2.setChecked(true);
                    break;

                case 3:
                    sizeRadio3.setChecked(true);
                    break;

                case 4:
                    sizeRadio4.setChecked(true);
                    break;

                case 5:
                    sizeRadio5.setChecked(true);
                    break;
            }

            penSizeBar.setThumb(null);

            // The stored size was written after applyRadioSize, so it normally equals the preset's
            // value, for example 20.0 for position 4. The seek bar's progress is not set in this
            // branch.
            setPenSize(prefs.getFloat("PenSize", 0f));

            penSizeLabel.setText(String.valueOf(prefs.getFloat("PenSize", 0f)));

        } else {

            // A saved 2.5 gives progress 25; with nothing saved the default size stays. This runs
            // before the listener below is attached, so it neither sets seekBarTouched nor clears
            // the radios.
            penSizeBar.setProgress((int)(prefs.getFloat("PenSize", penSize) * 10));

            setPenSize(prefs.getFloat("PenSize", penSize));

            penSizeLabel.setText(String.valueOf(prefs.getFloat("PenSize", penSize)));

        }

        // Attached only after the saved size has been restored, so the restore above does not
        // count as a user change.
        penSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // fromUser is ignored, so any progress change restores the thumb and is treated as
                // a manual size change.
                penSizeBar.setThumb(getContext().getResources().getDrawable(R.drawable.bar));
                seekBarTouched = true;

                // Clamps progress to 2 through 300. For example, progress 0 or 1 becomes 2, which
                // gives 0.2, and progress above 300 gives 30.0.
                if(progress < 2){
                    progress = 2;
                }
                if(progress > 300){
                    progress = 300;
                }

                // Progress 157 gives a pen size of 15.7.
                float newPenSize = (float)(progress / 10.0);

                // Unchecks the presets and drops the preset flag, so that neither savePreferences
                // nor the next open replaces the bar's size with a preset size.
                if (sizeRadio1.isChecked()
                        || sizeRadio2.isChecked()
                        || sizeRadio3.isChecked()
                        || sizeRadio4.isChecked()
                        || sizeRadio5.isChecked()) {

                    clearRadioChecks();
                    // Storing RadioFlag as false makes the next open take the seek bar branch and
                    // restore the bar's position from the saved size.
                    radioFlag = false;

                }
                Log.d(TAG,"Seek Bar Value : " + newPenSize);

                setPenSize(newPenSize);

                penSizeLabel.setText(String.valueOf(getPenSize()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        //Set click listeners
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        eraserIcon.setOnClickListener(this);
        fillIcon.setOnClickListener(this);
        pencilIcon.setOnClickListener(this);
        dotBrushIcon.setOnClickListener(this);
        zoomSelectIcon.setOnClickListener(this);
        airbrushMarkerIcon.setOnClickListener(this);
        airbrushMarker2Icon.setOnClickListener(this);
        airbrushMarker3Icon.setOnClickListener(this);
        airbrushMarker4Icon.setOnClickListener(this);
        fountainMarkerIcon.setOnClickListener(this);
        fountainMarker2Icon.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.pe_btn_cancel:

                // Nothing is written to preferences and the listener is not called, although
                // fields changed on this instance keep their values.
                dismiss();

                break;

            case R.id.pe_btn_ok:

                // OK saves even after the size was changed, which is the only way to save once
                // seekBarTouched is set.
                savePreferences();

                dismiss();

                break;

            case R.id.pe_IvEraser:

                clearToolHighlights();

                // The earlier highlight was just reset to white, so only this tool's layout shows
                // the selected drawable.
                eraserLayout.setBackgroundResource(R.drawable.selected);

                // Stored as the enum's string so it can go straight into preferences and come back
                // through valueOf.
                selectedTool = ControlType.ERASE.toString();

                saveAndClose();

                break;

            case R.id.pe_IvPencil:

                clearToolHighlights();

                pencilLayout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.DRAW.toString();

                saveAndClose();

                break;

            case R.id.pe_IvDotBrush:

                clearToolHighlights();

                dotBrushLayout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.DOTDRAW.toString();

                saveAndClose();

                break;

            case R.id.pe_IvFill:

                clearToolHighlights();

                fillLayout.setBackgroundResource(R.drawable.selected);

                saveAndClose();

                break;

            case R.id.pe_IvZoomSelect:

                clearToolHighlights();

                zoomSelectLayout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.ZOOM1X.toString();

                saveAndClose();

                break;

            case R.id.pe_IvAm:

                clearToolHighlights();

                airbrushMarkerLayout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.AIRBRUSH_MARKER.toString();

                saveAndClose();

                break;

            case R.id.pe_IvAm2:

                clearToolHighlights();

                airbrushMarker2Layout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.AIRBRUSH_MARKER_2.toString();

                saveAndClose();

                break;

            case R.id.pe_IvAm3:

                clearToolHighlights();

                airbrushMarker3Layout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.AIRBRUSH_MARKER_3.toString();

                saveAndClose();

                break;

            case R.id.pe_IvAm4:

                clearToolHighlights();

                airbrushMarker4Layout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.AIRBRUSH_MARKER_4.toString();

                saveAndClose();

                break;

            case R.id.pe_IvPm:

                clearToolHighlights();

                fountainMarkerLayout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.FOUNTAINPEN_MARKER.toString();

                saveAndClose();

                break;

            case R.id.pe_IvPm2:

                clearToolHighlights();

                fountainMarker2Layout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.FOUNTAINPEN_MARKER_2.toString();

                saveAndClose();

                break;

        }

    }

    private void savePreferences() {

        // A checked preset takes priority: applyRadioSize overwrites penSize with that preset's
        // value. For example, radio 2 gives 5.0 with position 2 and sets radioFlag.
        if (sizeRadio1.isChecked()
            || sizeRadio2.isChecked()
            || sizeRadio3.isChecked()
            || sizeRadio4.isChecked()
            || sizeRadio5.isChecked()) {

            applyRadioSize();
        }

        prefsEditor.putString("ControlType", selectedTool);
        prefsEditor.putBoolean("RadioFlag", radioFlag);
        prefsEditor.putInt("RadioPosition", radioPosition);
        prefsEditor.putFloat("PenSize", getPenSize());
        prefsEditor.putBoolean("ZoomFlag", zoomSelectCheckBox.isChecked());
        // commit writes synchronously, so the stored values are in place before onPenChosen runs.
        prefsEditor.commit();

        // Relies on toString of a ControlType giving the constant name, which valueOf then turns
        // back into the constant.
        listener.onPenChosen(getPenSize(), ControlType.valueOf(selectedTool));
    }

    /**
     * Maps the checked preset to a size and position: 1 to 2.0, 2 to 5.0, 3 to 10.0, 4 to 20.0 and
     * 5 to 30.0.
     */
    private void applyRadioSize() {

        if(sizeRadio1.isChecked()) {
            penSize = 2.0f;
            radioPosition = 1;
        }
        if(sizeRadio2.isChecked()) {
            penSize = 5.0f;
            radioPosition = 2;
        }
        if(sizeRadio3.isChecked()) {
            penSize = 10.0f;
            radioPosition = 3;
        }
        if(sizeRadio4.isChecked()) {
            penSize = 20.0f;
            radioPosition = 4;
        }
        if(sizeRadio5.isChecked()) {
            penSize = 30.0f;
            radioPosition = 5;
        }

        radioFlag = true;
    }

    public float getPenSize() {
        return penSize;
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }

    /**
     * Unchecks each radio one by one without touching radioFlag, which the seek bar listener
     * clears itself.
     */
    public void clearRadioChecks() {
        sizeRadio1.setChecked(false);
        sizeRadio2.setChecked(false);
        sizeRadio3.setChecked(false);
        sizeRadio4.setChecked(false);
        sizeRadio5.setChecked(false);
    }

    /**
     * Implemented by the context passed to the constructor. It receives the size and tool each
     * time savePreferences runs.
     */
    public interface PenChosenListener {
        void onPenChosen(float penSize, ControlType controlType);
    }

    /**
     * Resets every tool layout to a white background, so that whichever layout is highlighted next
     * is the only one marked.
     */
    private void clearToolHighlights() {
        eraserLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        fillLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        pencilLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        dotBrushLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        zoomSelectLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        airbrushMarkerLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        airbrushMarker2Layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        airbrushMarker3Layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        airbrushMarker4Layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        fountainMarkerLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        fountainMarker2Layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Applies the same highlight and selectedTool value as tapping that tool, but without saving
     * or closing. onCreate uses it to show the saved tool.
     */
    private void selectTool(DrawPathZoom.ControlType controlType) {
        switch(controlType) {
            case ERASE:
                clearToolHighlights();

                eraserLayout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.ERASE.toString();
                break;

            case DRAW:
                clearToolHighlights();

                pencilLayout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.DRAW.toString();
                break;

            case DOTDRAW:
                clearToolHighlights();

                dotBrushLayout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.DOTDRAW.toString();
                break;

            case ZOOM1X:
                clearToolHighlights();

                zoomSelectLayout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.ZOOM1X.toString();
                break;

            case AIRBRUSH_MARKER:
                clearToolHighlights();

                airbrushMarkerLayout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.AIRBRUSH_MARKER.toString();
                break;

            case AIRBRUSH_MARKER_2:
                clearToolHighlights();

                airbrushMarker2Layout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.AIRBRUSH_MARKER_2.toString();
                break;

            case AIRBRUSH_MARKER_3:
                clearToolHighlights();

                airbrushMarker3Layout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.AIRBRUSH_MARKER_3.toString();
                break;

            case AIRBRUSH_MARKER_4:
                clearToolHighlights();

                airbrushMarker4Layout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.AIRBRUSH_MARKER_4.toString();
                break;

            case FOUNTAINPEN_MARKER:
                clearToolHighlights();

                fountainMarkerLayout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.FOUNTAINPEN_MARKER.toString();
                break;

            case FOUNTAINPEN_MARKER_2:
                clearToolHighlights();

                fountainMarker2Layout.setBackgroundResource(R.drawable.selected);

                selectedTool = ControlType.FOUNTAINPEN_MARKER_2.toString();
                break;

        }
    }

    // Picking a tool saves and closes right away unless the pen size was changed first
    private void saveAndClose() {
        // Once seekBarTouched is set, a tool tap only moves the highlight, and the choice is saved
        // when OK is pressed.
        if(!seekBarTouched){

            savePreferences();

            dismiss();
        }
    }


    /**
     * Adds no keyboard shortcut groups.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

    }
}
