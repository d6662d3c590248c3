/*
 * Request body for the privacy-status call, which Gson serializes with its one field under
 * "privacy_status".
 */
package com.zaldeto.dop.Settings;

import com.google.gson.annotations.SerializedName;

public class SettingsParams {

   @SerializedName("privacy_status")
   int privacy_status;

   public SettingsParams(int status){
      this.privacy_status=status;
   }

}
