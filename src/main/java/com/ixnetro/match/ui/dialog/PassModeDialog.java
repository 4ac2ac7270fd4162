/*
 * Lets the user choose pass modes from two groups of checkboxes and reports the chosen group index
 * and a copy of the chosen modes to OnPassModeSelectListener. setData must be called before the
 * view is created, because onCreateView builds its boxes from the candidate and extra lists and
 * from the preselection it stores. Each box's click handler edits the shared selected list and
 * selectedIndex and then re-checks every box from that list. Confirm refuses an empty selection.
 */
package com.ixnetro.match.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixnetro.match.R;
import com.ixnetro.match.model.PassMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice of pass modes. Index 0, 自由过关: any number of the M串1 candidates. Index 1, 多串过关:
 * exactly one of the M串N extras. Picking in one group clears the other.
 */
public class PassModeDialog extends DialogFragment {
    /**
     * The group that holds the current selection: 0 for candidates, 1 for extras.
     */
    private int selectedIndex;
    private final List<PassMode> selected = new ArrayList<>();
    /**
     * setData copies the caller's lists into these, so later changes to the caller's lists do not
     * reach the dialog.
     */
    private List<PassMode> candidates = new ArrayList<>();
    private List<PassMode> extras = new ArrayList<>();
    private OnPassModeSelectListener selectListener;
    private boolean outsideCancelable;
    private final List<CheckBox> boxes = new ArrayList<>();

    public interface OnPassModeSelectListener {
        void onPassModeSelected(int selectedIndex, List<PassMode> selectedPassModes);
    }

    public static PassModeDialog newInstance(int selectedIndex) {
        Bundle args = new Bundle();
        args.putInt("selected_index", selectedIndex);
        PassModeDialog dialog = new PassModeDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public PassModeDialog setOnSelectListener(OnPassModeSelectListener listener) {
        selectListener = listener;
        return this;
    }

    public void setOutsideCancelable(boolean cancelable) {
        outsideCancelable = cancelable;
    }

    public void setData(int index, List<PassMode> selectedModes, List<PassMode> candidateModes, List<PassMode> extraModes) {
        selectedIndex = index;
        selected.clear();
        selected.addAll(selectedModes);
        candidates = new ArrayList<>(candidateModes);
        extras = new ArrayList<>(extraModes);
    }

    public void show(FragmentManager manager) {
        show(manager, "PassModeDialog");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart because getDialog() returns the built dialog by then.
        getDialog().setCanceledOnTouchOutside(outsideCancelable);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pass_mode, container, false);
        addBoxes(view.findViewById(R.id.ll_free_modes), candidates, 0);
        addBoxes(view.findViewById(R.id.ll_multi_modes), extras, 1);
        // With no extras, group 1 has no boxes and its title is hidden.
        view.findViewById(R.id.tv_multi_title).setVisibility(extras.isEmpty() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // A toast blocks confirming with nothing selected, and the dialog stays open.
            if (selected.isEmpty()) {
                Toast.makeText(getContext(), "请选择过关方式", Toast.LENGTH_SHORT).show();
                return;
            }
            if (selectListener != null) {
                // The listener gets a new list, so further taps before the dismiss takes effect
                // cannot change what it received.
                selectListener.onPassModeSelected(selectedIndex, new ArrayList<>(selected));
            }
            dismiss();
        });
        return view;
    }

    private void addBoxes(LinearLayout group, List<PassMode> modes, int index) {
        LinearLayout row = null;
        for (int i = 0; i < modes.size(); i++) {
            PassMode mode = modes.get(i);
            // Four boxes per row, with a new row started at index 0, 4, 8 and so on.
            if (i % 4 == 0) {
                row = new LinearLayout(getContext());
                group.addView(row);
            }
            CheckBox box = new CheckBox(getContext());
            box.setText(mode.getModeName());
            box.setTag(mode);
            // A box starts checked only when its group is the selected group and the mode is in
            // the selection.
            box.setChecked(selectedIndex == index && selected.contains(mode));
            box.setOnClickListener(v -> {
                // The selection is cleared when the tap moves to the other group, and on every tap
                // in group 1, which keeps one mode there. For example, with A and B picked in
                // group 0, tapping C in group 1 leaves only C. Tapping C again clears the list and
                // then removes C, which leaves nothing.
                if (selectedIndex != index || index == 1) {
                    selected.clear();
                }
                selectedIndex = index;
                // CheckBox has already flipped its own state when the click listener runs, so
                // isChecked is the new state.
                if (box.isChecked()) {
                    selected.add(mode);
                } else {
                    selected.remove(mode);
                }
                // Every box in both groups is re-checked from the list, which unchecks the group
                // that was just cleared.
                for (CheckBox b : boxes) {
                    b.setChecked(selected.contains((PassMode) b.getTag()));
                }
            });
            boxes.add(box);
            row.addView(box, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
