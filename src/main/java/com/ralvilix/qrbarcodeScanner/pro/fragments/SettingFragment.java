/*
 * Settings screen with five switches, each mirroring one boolean stored in CameraSettings.
 * initView reads the stored values into the switches and only then registers this fragment as
 * their listener. Setting the initial state therefore triggers no write back. After that, each
 * toggle reaches onCheckedChanged, which finds the sender by reference and saves the new value
 * straight away.
 */
package com.ralvilix.qrbarcodeScanner.pro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralvilix.qrbarcodeScanner.pro.R;
import com.ralvilix.qrbarcodeScanner.pro.utility.CameraSettings;

public class SettingFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Kept as fields so onCheckedChanged can tell by identity which switch changed.
     */
    private SwitchCompat soundSwitch, copySwitch, historySwitch, focusSwitch, urlSwitch;
    private CameraSettings preferences;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initView(view);
        return view;
    }

    /**
     * The CameraSettings instance is created here and then used both to read the initial states
     * and to save later changes.
     */
    private void initView(View view) {


        preferences = new CameraSettings(getActivity());
        soundSwitch = (SwitchCompat) view.findViewById(R.id.swSound);
        copySwitch = (SwitchCompat) view.findViewById(R.id.swCopy);
        historySwitch = (SwitchCompat) view.findViewById(R.id.swHistory);
        focusSwitch = (SwitchCompat) view.findViewById(R.id.swFocus);
        urlSwitch = (SwitchCompat) view.findViewById(R.id.swUrl);

        soundSwitch.setChecked(preferences.isSoundEnabled());
        copySwitch.setChecked(preferences.isCopyEnabled());
        historySwitch.setChecked(preferences.isHistoryEnabled());
        focusSwitch.setChecked(preferences.isFocusEnabled());
        urlSwitch.setChecked(preferences.isUrlEnabled());

        // Registered only after every switch is set from preferences, so the setChecked calls
        // above do not run onCheckedChanged.
        soundSwitch.setOnCheckedChangeListener(this);
        copySwitch.setOnCheckedChangeListener(this);
        historySwitch.setOnCheckedChangeListener(this);
        focusSwitch.setOnCheckedChangeListener(this);
        urlSwitch.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Compares by reference against the five fields; a button that is none of them is ignored.
     * Each change is written at once, with no save step.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton == soundSwitch) {
            preferences.setSoundEnabled(isChecked);
        } else if (compoundButton == copySwitch) {
            preferences.setCopyEnabled(isChecked);
        } else if (compoundButton == historySwitch) {
            preferences.setHistoryEnabled(isChecked);
        } else if (compoundButton == focusSwitch) {
            preferences.setFocusEnabled(isChecked);
        } else if (compoundButton == urlSwitch) {
            preferences.setUrlEnabled(isChecked);
        }
    }
}
