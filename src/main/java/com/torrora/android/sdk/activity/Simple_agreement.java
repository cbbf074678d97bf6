/*
 * Displays the text passed in the launching Intent's "agree" extra and closes when the close image
 * is tapped.
 */
package com.torrora.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrora.android.sdk.res.ResourceIds;

public class Simple_agreement extends Activity {

    ImageView closeButton;
    TextView agreeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.simpleAgreement);
        closeButton = (ImageView) findViewById(ResourceIds.Id.agreementClose);
        agreeText = (TextView) findViewById(ResourceIds.Id.agreementText);
        // The text comes only from the Intent, so callers must put it under the "agree" key before
        // starting this screen.
        agreeText.setText(getIntent().getStringExtra("agree"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
