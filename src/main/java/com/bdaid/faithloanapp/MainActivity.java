package com.bdaid.faithloanapp;

import app.channel.CertificateCallHandler;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * The app's Flutter activity. Each certificate channel gets the CertificateCallHandler variant of
 * its index: 0 FDR, 1 DPS, 2 double scheme, 3 QR.
 */
public class MainActivity extends FlutterActivity {
	private static final String[] CHANNELS = {
			"com.bdaid.faithloanapp/fdr_certificate",
			"com.bdaid.faithloanapp/dps_certificate",
			"com.bdaid.faithloanapp/double_certificate",
			"com.bdaid.faithloanapp/qr"
	};

	@Override
	public void configureFlutterEngine(FlutterEngine flutterEngine) {
		super.configureFlutterEngine(flutterEngine);
		for (int variant = 0; variant < CHANNELS.length; variant++) {
			new MethodChannel(flutterEngine, CHANNELS[variant]).setMethodCallHandler(new CertificateCallHandler(this, variant));
		}
	}
}
