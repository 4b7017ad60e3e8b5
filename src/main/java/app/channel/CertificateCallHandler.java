/*
 * Serves Flutter method-channel calls that build, share and save certificate PDFs, or save and
 * share a QR bitmap, answering each call with a small result map. The variant fixed at
 * construction picks one command set: 0, 1 and 2 each handle generateCertificate, shareCertificate
 * and downloadCertificate through their own helper calls and default names, and any other value
 * handles downloadQr and shareQr. Each command reads its arguments, asks the helper for a path or
 * a Boolean, and maps that onto "success", "filePath", "fileName" or "savedPath". Helper
 * exceptions are caught and reported as channel error codes instead of escaping to the channel.
 */
package app.channel;

import android.content.Context;

import com.bdaid.faithloanapp.MainActivity;

import java.util.Map;

import app.certificate.CertificateUtils;
import app.util.AppUtils;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class CertificateCallHandler implements MethodChannel.MethodCallHandler {
	/**
	 * Chooses which command set onMethodCall serves for the whole life of this handler; the value
	 * is never changed after construction.
	 */
	public final int variant;
	/**
	 * Used only to get the application context passed to each helper call.
	 */
	public final MainActivity activity;

	public CertificateCallHandler(MainActivity mainActivity, int variant) {
		this.variant = variant;
		this.activity = mainActivity;
	}

	/**
	 * Every path answers exactly once: result.success with a success map, result.error with an
	 * error code, or result.notImplemented for an unknown or null method name.
	 */
	@Override
	public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
		switch (variant) {
			case 0: {
				// Runs before any result is answered, so a null call throws out of the method
				// instead of reaching result.error.
				Intrinsics.checkNotNullParameter(call, "call");
				String method = call.method;
				if (method != null) {
					// A method name that no case matches goes on to result.notImplemented().
					switch (method) {
						case "generateCertificate":
							try {
								Object args = call.arguments;
								// A null or non-Map argument falls back to an empty map, so the
								// id lookup and the builder never get a null map.
								Map argsMap = args instanceof Map ? (Map) args : MapsKt.emptyMap();

								Context appContext = activity.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								// Any exception thrown while building the PDF lands in the catch
								// below as PDF_GEN_ERROR carrying the exception message.
								String certificatePdf = AppUtils.buildFdrCertificatePdf(appContext, argsMap);
								// The returned file name comes from the "id" argument's toString,
								// so an Integer id 42 yields "42"; a missing id yields
								// "FDR_Certificate", which has no ".pdf" ending, unlike the
								// download default.
								Object id = argsMap.get("id");
								String certId;
								if (id == null || (certId = id.toString()) == null) {
									certId = "FDR_Certificate";
								}
								// success is always true here, because a failed build can only end
								// this path through the exception branch.
								result.success(
										MapsKt.mapOf(
												new Pair<>("success", true),
												new Pair<>("filePath", certificatePdf),
												new Pair<>("fileName", certId)));
							} catch (Exception e) {
								result.error("PDF_GEN_ERROR", e.getMessage(), null);
							}
							return;
						case "shareCertificate":
							try {
								// call.argument gives null for a missing key; the empty string is
								// still handed to the share helper, which decides what an empty
								// path means.
								String filePath = call.argument("filePath");
								if (filePath == null) {
									filePath = "";
								}
								Context appContext = activity.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								Boolean shareFdrCertificate = AppUtils.shareFdrCertificate(appContext, filePath);
								// The helper's Boolean is passed through unchanged as "success".
								result.success(MapsKt.mapOf(new Pair<>("success", shareFdrCertificate)));
							} catch (Exception e) {
								result.error("PDF_SHARE_ERROR", e.getMessage(), null);
							}
							return;
						case "downloadCertificate":
							try {
								String filePath = call.argument("filePath");
								if (filePath == null) {
									filePath = "";
								}
								String fileName = call.argument("fileName");
								if (fileName == null) {
									// This default carries the ".pdf" ending, while the generate
									// path's default name does not.
									fileName = "FDR_Certificate.pdf";
								}
								Context appContext = activity.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								String exportFdrCertificate = AppUtils.exportFdrCertificate(appContext, filePath, fileName);
								// success comes from the returned path: "" gives false, and any
								// non-empty path gives true.
								result.success(
										MapsKt.mapOf(
												new Pair<>("success", exportFdrCertificate.length() > 0),
												new Pair<>("savedPath", exportFdrCertificate)));
							} catch (Exception e) {
								result.error("PDF_DOWNLOAD_ERROR", e.getMessage(), null);
							}
							return;
					}
				}
				// Reached when the method name is null or matches none of the three cases.
				result.notImplemented();
				return;
			}
			// Same three commands as variant 0, but the work goes to CertificateUtils and the
			// default names start with "DPS_Certificate".
			case 1: {
				Intrinsics.checkNotNullParameter(call, "call");
				String method = call.method;
				if (method != null) {
					switch (method) {
						case "generateCertificate":
							try {
								Object args = call.arguments;
								Map argsMap = args instanceof Map ? (Map) args : MapsKt.emptyMap();

								Context appContext = activity.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								String certificatePdf = CertificateUtils.generateCertificatePdf(appContext, argsMap);
								Object id = argsMap.get("id");
								String certId;
								if (id == null || (certId = id.toString()) == null) {
									certId = "DPS_Certificate";
								}
								result.success(
										MapsKt.mapOf(
												new Pair<>("success", true),
												new Pair<>("filePath", certificatePdf),
												new Pair<>("fileName", certId)));
							} catch (Exception e) {
								result.error("PDF_GEN_ERROR", e.getMessage(), null);
							}
							return;
						case "shareCertificate":
							try {
								String filePath = call.argument("filePath");
								if (filePath == null) {
									filePath = "";
								}
								Context appContext = activity.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								Boolean shareFile = CertificateUtils.shareFile(appContext, filePath);
								result.success(MapsKt.mapOf(new Pair<>("success", shareFile)));
							} catch (Exception e) {
								result.error("PDF_SHARE_ERROR", e.getMessage(), null);
							}
							return;
						case "downloadCertificate":
							try {
								String filePath = call.argument("filePath");
								if (filePath == null) {
									filePath = "";
								}
								String fileName = call.argument("fileName");
								if (fileName == null) {
									fileName = "DPS_Certificate.pdf";
								}
								Context appContext = activity.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								// As in variant 0, "success" is derived from the returned path's
								// length, so an empty saved path reports false.
								String savedPath = CertificateUtils.savePdfToDownloads(appContext, filePath, fileName);
								result.success(
										MapsKt.mapOf(
												new Pair<>("success", savedPath.length() > 0),
												new Pair<>("savedPath", savedPath)));
							} catch (Exception e) {
								result.error("PDF_DOWNLOAD_ERROR", e.getMessage(), null);
							}
							return;
					}
				}
				result.notImplemented();
				return;
			}
			// Same three commands again, backed by the double-certificate helpers in AppUtils,
			// with "Double_Scheme_Certificate" as the default name.
			case 2: {
				Intrinsics.checkNotNullParameter(call, "call");
				String method = call.method;
				if (method != null) {
					switch (method) {
						case "generateCertificate":
							try {
								Object args = call.arguments;
								Map argsMap = args instanceof Map ? (Map) args : MapsKt.emptyMap();

								Context appContext = activity.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								String filePath = AppUtils.buildDoubleCertificatePdf(appContext, argsMap);
								Object id = argsMap.get("id");
								String certId;
								if (id == null || (certId = id.toString()) == null) {
									certId = "Double_Scheme_Certificate";
								}
								result.success(
										MapsKt.mapOf(
												new Pair<>("success", true),
												new Pair<>("filePath", filePath),
												new Pair<>("fileName", certId)));
							} catch (Exception e) {
								result.error("PDF_GEN_ERROR", e.getMessage(), null);
							}
							return;
						case "shareCertificate":
							try {
								String filePath = call.argument("filePath");
								if (filePath == null) {
									filePath = "";
								}
								Context appContext = activity.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								Boolean shareDoubleSchemeCertificate = AppUtils.shareDoubleSchemeCertificate(appContext, filePath);
								result.success(MapsKt.mapOf(new Pair<>("success", shareDoubleSchemeCertificate)));
							} catch (Exception e) {
								result.error("PDF_SHARE_ERROR", e.getMessage(), null);
							}
							return;
						case "downloadCertificate":
							try {
								String filePath = call.argument("filePath");
								if (filePath == null) {
									filePath = "";
								}
								String fileName = call.argument("fileName");
								if (fileName == null) {
									fileName = "Double_Scheme_Certificate.pdf";
								}
								Context appContext = activity.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								String exportDoubleCertificate = AppUtils.exportDoubleCertificate(appContext, filePath, fileName);
								result.success(
										MapsKt.mapOf(
												new Pair<>("success", exportDoubleCertificate.length() > 0),
												new Pair<>("savedPath", exportDoubleCertificate)));
							} catch (Exception e) {
								result.error("PDF_DOWNLOAD_ERROR", e.getMessage(), null);
							}
							return;
					}
				}
				result.notImplemented();
				return;
			}
			// The QR calls read no arguments. Any other method name, including null, reaches
			// result.notImplemented().
			default: {
				Intrinsics.checkNotNullParameter(call, "call");
				String method = call.method;
				// Intrinsics.areEqual compares safely against null, so a null method name fails
				// both checks and falls through to notImplemented.
				if (Intrinsics.areEqual(method, "downloadQr")) {
					try {
						Context appContext = activity.getApplicationContext();
						Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
						String savedPath = CertificateUtils.saveQrBitmapToDownloads(appContext);
						result.success(
								MapsKt.mapOf(
										new Pair<>("success", savedPath.length() > 0),
										new Pair<>("savedPath", savedPath)));
						// The return inside try keeps the notImplemented call below from answering
						// a second time after success.
						return;
					} catch (Exception e) {
						result.error("QR_DOWNLOAD_ERROR", e.getMessage(), null);
						return;
					}
				}
				if (Intrinsics.areEqual(method, "shareQr")) {
					try {
						Context appContext = activity.getApplicationContext();
						Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
						// The helper's Boolean becomes "success" as is; a thrown exception becomes
						// QR_SHARE_ERROR instead.
						Boolean shareQrBitmap = CertificateUtils.shareQrBitmap(appContext);
						result.success(MapsKt.mapOf(new Pair<>("success", shareQrBitmap)));
						return;
					} catch (Exception e) {
						result.error("QR_SHARE_ERROR", e.getMessage(), null);
						return;
					}
				}
				result.notImplemented();
				return;
			}
		}
	}
}
