/*
 * Bottom-anchored sheet with a collection entry and a cancel button. It plugs its layout,
 * animation style, full width and bottom gravity into BaseBottomDialog. The base onCreate then
 * finds the two views and makes this dialog their click handler. Tapping the collection text calls
 * the optional confirm listener and closes the dialog; cancel only closes it.
 */
package com.example.administrator.cookman.ui.component.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.administrator.cookman.R;

public class CollectionSelectDialog extends BaseBottomDialog implements View.OnClickListener {

    private Button cancelButton;
    private TextView collectionText;
    private OnConfirmListener confirmListener;

    public CollectionSelectDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        collectionText = findViewById(R.id.text_collection);
        cancelButton = findViewById(R.id.btn_cancel);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        // Both views share this class's onClick, which tells them apart by view id.
        collectionText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.BottomDialogAnim;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_dialog_collection_select;
    }

    @Override
    public int getWindowWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getWindowHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        // Pins the window to the bottom edge, centred horizontally.
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Can be set before or after showing, since onClick reads the field at tap time.
     */
    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.text_collection){
            // Without a listener the tap still dismisses the dialog.
            if(confirmListener != null){
                confirmListener.onConfirm();
            }
            dismiss();
        }else if(id == R.id.btn_cancel){
            dismiss();
        }
    }

    public interface OnConfirmListener{
        void onConfirm();
    }
}
