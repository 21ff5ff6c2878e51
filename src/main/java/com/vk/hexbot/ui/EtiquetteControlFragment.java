/*
 * Shows a panel of six etiquette action buttons and turns each tap into an action-group run
 * command sent through the hosting MainActivity. onCreateView inflates the layout only once, keeps
 * it across view recreation, then binds every button to this fragment as its click listener.
 * onClick rebuilds the activity's shared payload list as the chosen action code followed by the
 * activity's cycle flag. It then hands that list to sendCommand with the action-control message id
 * and the action-group-run command.
 */
package com.vk.hexbot.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vk.hexbot.R;
import com.vk.hexbot.controlprotol.ICommand;

public class EtiquetteControlFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "EtiquetteControl";

    /**
     * Set from getActivity on each view creation. Because of the cast, this fragment only works
     * inside MainActivity; any other host throws a ClassCastException.
     */
    MainActivity mParentActivity;

    /**
     * Kept for the fragment's lifetime, so returning to this page reuses the same inflated buttons
     * instead of inflating the layout again.
     */
    private View rootView;

    private Context mContext;
    private Resources mRes;

    private Button mStandPostureBtn;
    private Button mSitPostureBtn;
    private Button mCheerBtn;
    private Button mApplaudBtn;
    private Button mHandShakeBtn;
    private Button mEmbraceBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.etiquette_control_fragment, container, false);
        }
        // A cached view may still belong to the container it was last shown in. A view can have
        // only one parent, so it is detached here; otherwise adding it to the new container would
        // throw IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Runs on every onCreateView, so the activity reference and the listeners are refreshed
        // even when the cached view is reused.
        initEtiquetteControlView();

        return rootView;
    }

    private void initEtiquetteControlView() {
        mParentActivity = (MainActivity) getActivity();

        mStandPostureBtn = (Button) rootView.findViewById(R.id.btn_standing_posture);
        mSitPostureBtn = (Button) rootView.findViewById(R.id.btn_sitting_posture);
        mCheerBtn = (Button) rootView.findViewById(R.id.btn_cheer);
        mApplaudBtn = (Button) rootView.findViewById(R.id.btn_applaud);
        mHandShakeBtn = (Button) rootView.findViewById(R.id.btn_hand_shake);
        mEmbraceBtn = (Button) rootView.findViewById(R.id.btn_embrace);

        mStandPostureBtn.setOnClickListener(this);
        mSitPostureBtn.setOnClickListener(this);
        mCheerBtn.setOnClickListener(this);
        mApplaudBtn.setOnClickListener(this);
        mHandShakeBtn.setOnClickListener(this);
        mEmbraceBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The payload list is owned and shared by MainActivity, so it is emptied first to drop
        // entries left by the previous command.
        mParentActivity.getPayLoadList().clear();

        // Each case appends exactly two entries; for example, standing posture gives
        // [MESSAGE_SETTING_STAND_POSTURE, cycle flag]. An id matching no case leaves the list
        // empty.
        switch (v.getId()) {
            case R.id.btn_standing_posture: {
                mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_STAND_POSTURE);
                mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            }
                break;
            case R.id.btn_cheer: {
                mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_CHEER);
                mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            }
                break;
            case R.id.btn_hand_shake: {
                mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_HAND_SHAKE);
                mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            }
                break;
            case R.id.btn_sitting_posture: {
                mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_SIT_POSTURE);
                mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            }
                break;
            case R.id.btn_applaud: {
                mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_APPLAUD);
                mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            }
                break;
            case R.id.btn_embrace: {
                mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_EMBRACE);
                mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            }
                break;
        }
        // Reached after the switch for every click, so a click whose id matched no case still
        // calls sendCommand, with an empty payload.
        mParentActivity.sendCommand(ICommand.MESSAGE_ID_ACTION_CONTROL,
                ICommand.MESSAGE_CMD_ACTION_GROUP_RUN, mParentActivity.getPayLoadList(), null);
    }


}
