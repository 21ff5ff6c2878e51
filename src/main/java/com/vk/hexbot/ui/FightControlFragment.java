/*
 * Shows six fight action buttons (left and right kick, left, right and forward fist, and tai ji
 * quan) and sends one action-group run command per tap through the hosting MainActivity. The
 * layout is inflated once and reused whenever the fragment's view is recreated; every button then
 * gets this fragment as its click listener. Each click clears the activity's shared payload list,
 * fills it with the action code and the activity's cycle flag, and passes it to sendCommand with
 * the action-control message id.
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

public class FightControlFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "FightControlFragment";

    /**
     * Assigned in initFightControlView from getActivity. The cast requires the host to be
     * MainActivity, and onClick depends on it for the payload list, the cycle flag and sending.
     */
    MainActivity mParentActivity;

    /**
     * Cached across onCreateView calls so the same buttons and their state survive when the
     * fragment's view is torn down and rebuilt.
     */
    private View rootView;

    private Context mContext;
    private Resources mRes;

    private Button mLeftKickBtn;
    private Button mRightKickBtn;
    private Button mLeftFistBtn;
    private Button mRightFistBtn;
    private Button mForwardFistBtn;
    private Button mTaiJiQuanBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fight_control_fragment, container, false);
        }
        // A reused view may still be attached to the previous container. It must be removed before
        // it is returned, because a view with a parent cannot be added to another container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Called every time, not only on first inflation, so listeners and the activity reference
        // are re-bound for the current host.
        initFightControlView();

        return rootView;
    }

    private void initFightControlView() {
        mParentActivity = (MainActivity) getActivity();

        mLeftKickBtn = (Button) rootView.findViewById(R.id.btn_left_kick);
        mRightKickBtn = (Button) rootView.findViewById(R.id.btn_right_kick);
        mLeftFistBtn = (Button) rootView.findViewById(R.id.btn_left_fist);
        mRightFistBtn = (Button) rootView.findViewById(R.id.btn_right_fist);
        mForwardFistBtn = (Button) rootView.findViewById(R.id.btn_forward_fist);
        mTaiJiQuanBtn = (Button) rootView.findViewById(R.id.btn_tai_ji_quan);

        mLeftKickBtn.setOnClickListener(this);
        mRightKickBtn.setOnClickListener(this);
        mLeftFistBtn.setOnClickListener(this);
        mRightFistBtn.setOnClickListener(this);
        mForwardFistBtn.setOnClickListener(this);
        mTaiJiQuanBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The list is shared through MainActivity, so it is cleared first; otherwise the previous
        // action's entries would be sent again ahead of the new ones.
        mParentActivity.getPayLoadList().clear();

        // Every case builds the same two-entry payload: the action code, then the cycle flag. For
        // example, left kick gives [MESSAGE_SETTING_LEFT_KICK, cycle flag].
        switch (v.getId()) {
            case R.id.btn_left_kick: {
                mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_LEFT_KICK);
                mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            }
                break;
            case R.id.btn_left_fist: {
                mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_LEFT_FIST);
                mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            }
                break;
            case R.id.btn_forward_fist: {
                mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_FORWARD_FIST);
                mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            }
                break;
            case R.id.btn_right_kick: {
                mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_RIGTH_KICK);
                mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            }
                break;
            case R.id.btn_right_fist: {
                mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_RIGHT_FIST);
                mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            }
                break;
            case R.id.btn_tai_ji_quan: {
                mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_TAI_JI_QUAN);
                mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            }
                break;
        }
        // Sent unconditionally after the switch, so an unmatched view id results in a command with
        // an empty payload.
        mParentActivity.sendCommand(ICommand.MESSAGE_ID_ACTION_CONTROL,
                ICommand.MESSAGE_CMD_ACTION_GROUP_RUN, mParentActivity.getPayLoadList(), null);
    }


}
