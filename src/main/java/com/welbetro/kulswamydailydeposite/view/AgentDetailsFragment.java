/*
 * Shows the logged-in agent's profile and account figures, read from the shared AgentModel, and
 * lets the agent open the collection sequence screen. onCreateView inflates the layout, then
 * onViewCreated binds every TextView and the button before getAgentData fills them. The figures
 * are therefore set once per view creation and are not refreshed while the view stays up.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welbetro.kulswamydailydeposite.R;
import com.welbetro.kulswamydailydeposite.model.AgentModel;

public class AgentDetailsFragment extends Fragment {


    private static final String TAG = AgentDetailsFragment.class.getSimpleName();
    AgentModel agentModel=AgentModel.getInstance();

    TextView TextViewAgentID,TextViewLinkBranch,TextViewMobileNumber,TextViewsocietyJoinDate,TextViewAgentName,TextViewAgentAccountNumber,
            TextViewAvailableBalance,TextViewLimitSanctioned,TextViewReviewDate,TextViewDrawingPower;
    Button btn_Collection_sequence;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_agent_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity title changes to the agent details menu label while this fragment is shown.
        getActivity().setTitle(getString(R.string.menu_Agent_Details));
        TextViewAgentID=(TextView)view. findViewById(R.id.TextViewAgentID);
        TextViewsocietyJoinDate=(TextView)view. findViewById(R.id.TextViewsocietyJoinDate);
        TextViewLinkBranch=(TextView)view. findViewById(R.id.TextViewLinkBranch);
        TextViewMobileNumber=(TextView)view. findViewById(R.id.TextViewMobileNumber);
        TextViewAgentName=(TextView)view. findViewById(R.id.TextViewAgentName);
        TextViewAgentAccountNumber=(TextView)view. findViewById(R.id.TextViewAgentAccountNumber);
        TextViewAvailableBalance=(TextView)view. findViewById(R.id.TextViewAvailableBalance);
        TextViewLimitSanctioned=(TextView)view. findViewById(R.id.TextViewLimitSanctioned);
        TextViewReviewDate=(TextView)view. findViewById(R.id.TextViewReviewDate);
        TextViewDrawingPower=(TextView)view. findViewById(R.id.TextViewDrawingPower);
        btn_Collection_sequence=(Button) view.findViewById(R.id.btn_Collection_sequence);

        btn_Collection_sequence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCollectionSequenceButtonClicked();
            }
        });




        // Must run after the findViewById calls above, since it writes into those fields and they
        // would still be null otherwise.
        getAgentData();


    }

    private void onCollectionSequenceButtonClicked() {

        //replace fragment
        AppCompatActivity activity = (AppCompatActivity) getContext();
        Fragment myFragment = new CollectionSequenceFragment();
        // Replaces whatever is in content_frame and adds the transaction to the back stack, so
        // Back returns to the agent details.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, myFragment,"CollectionSequenceFragment").addToBackStack("CollectionSequenceFragment").commit();



    }


    private void getAgentData()
    {
        // Values go to the views exactly as AgentModel returns them, with no formatting of
        // balance, limit or dates.
        TextViewAgentID.setText(agentModel.getAgentCode());
        TextViewsocietyJoinDate.setText(agentModel.getAgentJoinDate());
        TextViewLinkBranch.setText(agentModel.getBranchCode());
        TextViewMobileNumber.setText(agentModel.getAgentMobileNumber());
        TextViewAgentName.setText(agentModel.getAgentName());
        TextViewAgentAccountNumber.setText(agentModel.getAgentAccount());
        TextViewAvailableBalance.setText(agentModel.getAgentBalance());
        TextViewLimitSanctioned.setText(agentModel.getLimitSanctioned());
        TextViewReviewDate.setText(agentModel.getReviewDate());
        TextViewDrawingPower.setText(agentModel.getDrawingPowar());



    }
}
