/*
 * Screen where the user enters an email and feedback text, which are sent as JSON in a POST to the
 * feedback endpoint through FetchTask. The request is tagged FBR, and the local receiver
 * registered under that same action closes the screen when the broadcast arrives. The receiver
 * must therefore be registered in onCreate, before any submission, and unregistered in onDestroy.
 * Validation and dialogs go through AppHelper, and a non-null AppHelper.alertBuilder blocks both
 * branches of the submit handler.
 */
package com.alrilia.rajivdixitaudios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

public class Feedback extends android.support.v7.app.AppCompatActivity {
    // Closes the screen when the "FBR" broadcast arrives
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Feedback.this.finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle("Feedback");
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("FBR"));
        final EditText email=findViewById(R.id.emailtxt);
        final EditText feedback=findViewById(R.id.feedbacktxt);
        email.setHint("Enter Email Here...");
        feedback.setHint("Enter Your Feedback Here...");
        Button btn=findViewById(R.id.submitbtn);
        assert btn != null;
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-feedback warning needs three things: an email accepted by
                // AppHelper.isValidEmail, no pending AppHelper alert and empty feedback text.
                if (AppHelper.isValidEmail(email.getText().toString(),Feedback.this) && AppHelper.alertBuilder==null && feedback.getText().toString().equals("")){
                    AppHelper.showDialog("Alert","Please enter feedback first!",Feedback.this,"");
                }else if(AppHelper.alertBuilder==null) {
                    try {
                        JSONObject params = new JSONObject();
                        // The device id sent as did is the Wi-Fi MAC address that AppHelper
                        // reports.
                        params.put("did", AppHelper.getWifiMacAddress(Feedback.this));
                        // getText returns an Editable, which JSONObject stores as it is and
                        // serializes through its toString.
                        params.put("msg", feedback.getText());
                        params.put("email", email.getText());
                        // FetchTask receives the tag FBR, which is the action the receiver above
                        // listens on, together with a progress message.
                        new FetchTask(Feedback.this,"Please wait...",params,"FBR","POST",AppConfig.feedbackUrl).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the receiver from finishing a screen that is already destroyed, and
        // it drops the broadcast manager's reference to this activity.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }
}
