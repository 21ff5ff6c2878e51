/*
 * A page of three buttons, each sending one ball action through the hosting MainActivity. A click
 * clears the activity's shared payload list, fills it with the chosen action id and the activity's
 * cycle flag, and calls sendCommand with MESSAGE_ID_ACTION_CONTROL and
 * MESSAGE_CMD_ACTION_GROUP_RUN.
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
import android.widget.ImageButton;

import com.vk.hexbot.R;
import com.vk.hexbot.controlprotol.ICommand;

public  class BallControlFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "BallControlFragment";
	
	private Context mContext;
	
	private Button mLeftBallBtn;
	private Button mRightBallBtn;
	private ImageButton mKickBallImgBtn;
	
	MainActivity mParentActivity;
	
	private Resources mRes;

	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// If we already have a cached view, use it

		if (rootView == null) {
			// Inflating only once keeps the same view tree across repeated onCreateView calls, for
			// example when the pager recreates this page's view.
			rootView = inflater.inflate(R.layout.ball_control_fragment, container, false);
		}

		// A cached view may still be attached to the old container, and a view cannot be added to
		// a second parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		initBallControlView();

		return rootView;
	}
	
	private void initBallControlView() {
		// The cast requires the host to be a MainActivity; any other host throws
		// ClassCastException here.
		mParentActivity = (MainActivity)getActivity();		

		mLeftBallBtn = (Button)rootView.findViewById(R.id.btn_left_ball);
		mRightBallBtn = (Button)rootView.findViewById(R.id.btn_right_ball);

		mKickBallImgBtn = (ImageButton)rootView.findViewById(R.id.btn_kick_ball);
		
		mLeftBallBtn.setOnClickListener(this);
		mRightBallBtn.setOnClickListener(this);
		mKickBallImgBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// The list belongs to the activity and other pages fill it too, so clearing it keeps
		// leftovers from an earlier click out of this command.
		mParentActivity.getPayLoadList().clear();

		// payload: action id, cycle flag
		switch (v.getId()) {			
			case R.id.btn_left_ball:
				mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_LEFT_BALL);
				mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag()); 
				break;
				
			case R.id.btn_kick_ball:
				mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_KICK_BALL);
				mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag()); 
				break;
				
			case R.id.btn_right_ball:
				mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_RIGHT_BALL);
				mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag()); 
				break;
			// For an id not listed here the payload stays empty, and the command is still sent.
			default:
				break;
		}
		
		mParentActivity.sendCommand(ICommand.MESSAGE_ID_ACTION_CONTROL,
				ICommand.MESSAGE_CMD_ACTION_GROUP_RUN, mParentActivity.getPayLoadList(), null);		
	}

}
