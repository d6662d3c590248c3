/*
 * Request body for following a branch, which Gson writes as one branch_id field.
 */
package com.zaldeto.dop.BranchesProfile;

import com.google.gson.annotations.SerializedName;

public class BranchParams {
    @SerializedName("branch_id")
    int branch_id;

    public BranchParams(int branch_id) {
        this.branch_id = branch_id;
    }
}
