/*
 * A page of six dance buttons; each click sends one dance action through the hosting MainActivity.
 * The click handler clears the activity's shared payload list, adds the chosen action id and the
 * activity's current cycle flag, and sends it as MESSAGE_CMD_ACTION_GROUP_RUN under
 * MESSAGE_ID_ACTION_CONTROL. The view is inflated once and reused each time the pager asks for it
 * again.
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

public class DanceControlFragment extends Fragment implements View.OnClickListener{

	
    public static final String TAG= "DanceControlFragment";
    
    private Context mContext;
    
    private Button mTapDanceBtn;
    private Button mHealthySongBtn;
    private Button mBalletBtn;
    private Button mHiphopBtn;
    private Button mHulaBtn;
    private Button mSquareDanceBtn;
    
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
			// Inflating only once means later onCreateView calls return the same buttons, and the
			// listeners already set on them.
			rootView = inflater.inflate(R.layout.dance_control_fragment, container, false);
		}

		// A reused view may still sit in its former container, and adding a view that has a parent
		// throws, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		initDanceControlView();

		return rootView;
	}
	
	private void initDanceControlView() {
		// Taken again on every onCreateView, so clicks always go to the current host; the host
		// must be a MainActivity or the cast fails.
		mParentActivity = (MainActivity)getActivity();
		
		mTapDanceBtn = (Button)rootView.findViewById(R.id.btn_tap_dance);
		mHealthySongBtn = (Button)rootView.findViewById(R.id.btn_healthy_song);
		mBalletBtn = (Button)rootView.findViewById(R.id.btn_ballet);
		mHiphopBtn = (Button)rootView.findViewById(R.id.btn_hip_hop);
		mHulaBtn = (Button)rootView.findViewById(R.id.btn_hula);
		mSquareDanceBtn = (Button)rootView.findViewById(R.id.btn_square_dance);
		
		// One listener serves all six buttons, and onClick tells them apart by view id.
		mTapDanceBtn.setOnClickListener(this);
		mHealthySongBtn.setOnClickListener(this);
		mBalletBtn.setOnClickListener(this);
		mHiphopBtn.setOnClickListener(this);
		mHulaBtn.setOnClickListener(this);
		mSquareDanceBtn.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		
		// The payload list is owned by the activity and shared with the other pages, so it is
		// emptied before this click fills it.
		mParentActivity.getPayLoadList().clear();
		
		// payload: action id, cycle flag
		switch (v.getId()) {			
			case R.id.btn_tap_dance:
				mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_TAP_DANCE);
				mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag()); 
				break;
				
			case R.id.btn_healthy_song:
				mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_HEALTHY_SONG);
				mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag()); 
				break;
				
			case R.id.btn_ballet:
				mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_BALLET);
				mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag()); 
				break;
				
			case R.id.btn_hip_hop:
				mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_HIP_HOP);
				mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag()); 
				break;
				
			case R.id.btn_hula:
				mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_HULA);
				mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag()); 
				break;
				
			case R.id.btn_square_dance:
				mParentActivity.getPayLoadList().add(ICommand.MESSAGE_SETTING_SQUARE_DANCE);
				mParentActivity.getPayLoadList().add(mParentActivity.getCycleFlag()); 
				break;
				
			// An unlisted id adds nothing, so the command below goes out with an empty payload.
			default:
				break;
		}
		
		// The action id and cycle flag travel only in the payload; the message id and command are
		// the same for every button on this page.
		mParentActivity.sendCommand(ICommand.MESSAGE_ID_ACTION_CONTROL,
				ICommand.MESSAGE_CMD_ACTION_GROUP_RUN, mParentActivity.getPayLoadList(), null);		
	}

}
