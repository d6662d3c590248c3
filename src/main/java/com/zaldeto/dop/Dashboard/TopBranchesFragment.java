/*
 * Fragment that shows one top branch as a banner with its name and opens that branch's profile in
 * the dashboard when tapped. newInstance copies the needed Branch fields into the arguments
 * bundle, and onCreateView and the click handler read them back from there.
 */
package com.zaldeto.dop.Dashboard;

import com.zaldeto.dop.Utilities.Utilities;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaldeto.dop.BranchesProfile.Branch;
import com.zaldeto.dop.BranchesProfile.BranchProfileFragment;
import com.zaldeto.dop.R;

public class TopBranchesFragment extends Fragment  {

    public TopBranchesFragment() {
        // Required empty public constructor
    }

    /**
     * The data travels in arguments rather than fields because the framework keeps a fragment's
     * arguments and restores them when it recreates the fragment through the empty constructor.
     */
    public static TopBranchesFragment newInstance(Branch branch) {
        TopBranchesFragment fragment = new TopBranchesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", branch.name);
        bundle.putString("banner", branch.banner);
        bundle.putInt("company_id", branch.company_id);
        bundle.putInt("branch_id", branch.branch_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View current_view = inflater.inflate(R.layout.fragment_top_branches, container, false);
        TextView branch_name = (TextView)current_view.findViewById(R.id.connection_name);
        branch_name.setText(getArguments().getString("name"));
        // The banner path is the images base, the company id, a slash and the banner file name.
        String imageURL = Utilities.DOP_IMAGES_URL + getArguments().getInt("company_id") + "/" + getArguments().getString("banner");
        ImageView img = (ImageView)current_view.findViewById(R.id.branch_image);

        Glide.with(getContext())
                .load(imageURL)
                .crossFade()
                .into(img);
        current_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                segueToBranchProfile(getArguments().getInt("branch_id"));
            }
        });
        return current_view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Uses the parent fragment's manager, so this fragment must be hosted as a child fragment;
     * otherwise getParentFragment returns null and this line throws. The profile is added over the
     * dashboard root frame, and Back pops it.
     */
    public void segueToBranchProfile(int branch_id) {
        FragmentTransaction mTransaction = getParentFragment().getFragmentManager().beginTransaction();

        mTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);

        BranchProfileFragment toFragment = BranchProfileFragment.newInstance("dashboard");
        Bundle parameters = new Bundle();
        parameters.putInt("id", branch_id);
        toFragment.setArguments(parameters);

        mTransaction.add(R.id.root_frame_dashboard, toFragment);
        mTransaction.addToBackStack("dashboard");
        mTransaction.commit();
    }

}
