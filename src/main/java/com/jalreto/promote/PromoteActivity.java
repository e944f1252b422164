/*
 * A promotion screen with two buttons: the first passes this activity to IntegrateUtil.rateMe, and
 * the second to IntegrateUtil.moreGame. GuideActivityTest checks that these start market links,
 * one for this app and one for its publisher's apps.
 */
package com.jalreto.promote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalreto.integrate.IntegrateUtil;

import open.supersearch.R;

public class PromoteActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promote);

		Button btn01 = (Button) findViewById(R.id.Button01);
		btn01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				IntegrateUtil.rateMe(PromoteActivity.this);
			}
		});
		Button btn02 = (Button) findViewById(R.id.Button02);
		btn02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				IntegrateUtil.moreGame(PromoteActivity.this);
			}
		});
	}
}
