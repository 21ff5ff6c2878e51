/*
 * Shows six motion buttons, each of which sends an action-group-run command through the hosting
 * MainActivity. A click clears the activity's shared payload list. It then adds the chosen action
 * code followed by the activity's current cycle flag and passes the list to sendCommand. The
 * inflated layout is kept in rootView and reused each time the fragment's view is recreated.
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

public class SportControlFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "SportControlFragment";

    private Resources mRes;
    private Context mContext;

    private Button mRunningBtn;
    private Button mPushUpBtn;
    private Button mTurnRightBtn;
    private Button mTurnLeftBtn;
    private Button mBackwardWalkBtn;
    private Button mSitUpBtn;

    /**
     * Set in initSportControlView by casting getActivity(), so the host must be a MainActivity or
     * the cast throws.
     */
    MainActivity mParentActivity;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once; later calls reuse the same view tree and its buttons.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sport_control_fragment, container, false);
        }

        // A view can have only one parent, so a reused root is detached from its previous
        // container before it is returned.
        ViewGroup parent = (ViewGroup)rootView.getParent();        
        if (parent != null) {
            parent.removeView(rootView);
         }

        initSportControlView();

        return rootView;
    }

    private void initSportControlView() {
        // Re-read on every view creation so the reference follows the current host activity.
        mParentActivity = (MainActivity) getActivity();

        mRunningBtn = (Button) rootView.findViewById(R.id.btn_running);
        mBackwardWalkBtn = (Button) rootView.findViewById(R.id.btn_backward_walk);
        mTurnLeftBtn = (Button) rootView.findViewById(R.id.btn_turn_left);
        mTurnRightBtn = (Button) rootView.findViewById(R.id.btn_turn_right);
        mPushUpBtn = (Button) rootView.findViewById(R.id.btn_push_up);
        mSitUpBtn = (Button) rootView.findViewById(R.id.btn_sit_up);

        mRunningBtn.setOnClickListener(this);
        mBackwardWalkBtn.setOnClickListener(this);
        mTurnLeftBtn.setOnClickListener(this);
        mTurnRightBtn.setOnClickListener(this);
        mPushUpBtn.setOnClickListener(this);
        mSitUpBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The payload list belongs to the activity and is shared, so it is cleared before each
        // command. A matched button leaves exactly two items, the action code and then the cycle
        // flag.
        mParentActivity.getPayLoadList().clear();
        switch (v.getId()) {
        case R.id.btn_push_up:
            mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_PUSH_UP);
            mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            break;

        case R.id.btn_backward_walk:
            mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_BACKWARD_WALK);
            mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            break;

        case R.id.btn_running:
            mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_RUNNING);
            mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            break;

        case R.id.btn_sit_up:
            mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_SIT_UP);
            mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            break;

        case R.id.btn_turn_right:
            mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_TURN_RIGHT);
            mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            break;

        case R.id.btn_turn_left:
            mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_TURN_LEFT);
            mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag());
            break;

        // An unmatched id still sends the command, but with an empty payload.
        default:
            break;
        }

        // Every button uses the same message id and command; only the payload differs.
        mParentActivity.sendCommand(
                ICommand.MESSAGE_ID_ACTION_CONTROL,
                ICommand.MESSAGE_CMD_ACTION_GROUP_RUN,
                mParentActivity.getPayLoadList(),
                null);
    }
}
