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

/**
 * Handles certificate method calls. The variant picks the backend: 0 uses the FDR builders, 1 the
 * DPS files in CertificateUtils, 2 the double scheme builders, and any other value the QR
 * handlers.
 */
public final class CertificateCallHandler implements MethodChannel.MethodCallHandler {
	public final int variant;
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
		int variant = this.variant;
		Map emptyMap = MapsKt.emptyMap();
		boolean saved = false;
		Context context = this.activity;
		switch (variant) {
			case 0: {
				int i = MainActivity.M;
				Intrinsics.checkNotNullParameter(call, "call");
				String method = call.method;
				if (method != null) {
					// Dispatch matches the hash first. The equals check guards against hash
					// collisions, and a mismatch breaks out to result.notImplemented().
					switch (method.hashCode()) {
						case -2120070942:
							if (!method.equals("generateCertificate"))
								break;
							try {
								Object args = call.arguments;
								Map argsMap;
								// A null or non-Map argument falls back to emptyMap, so the id
								// lookup and the builder never get a null map.
								if (args instanceof Map) {
									argsMap = (Map) args;
								} else {
									argsMap = null;
								}
								if (argsMap == null) {
									argsMap = emptyMap;
								}

								Context appContext = context.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								String certificatePdf = AppUtils.buildFdrCertificatePdf(appContext, argsMap);
								Boolean success = Boolean.TRUE;
								Object id = argsMap.get("id");
								String certId;
								// Without an "id" the name falls back to a bare label with no .pdf
								// suffix, unlike the download default.
								if (id == null || (certId = id.toString()) == null) {
									certId = "FDR_Certificate";
								}
								// success is always true here, because a failed build ends up in
								// the catch instead.
								result.success(
										MapsKt.mapOf(
												new Pair<>("success", success),
												new Pair<>("filePath", certificatePdf),
												new Pair<>("fileName", certId)));
							} catch (Exception e) {
								// The message may be null, so callers should rely on the error
								// code string.
								result.error("PDF_GEN_ERROR", e.getMessage(), null);
							}
							return;
						case -2115286984:
							if (!method.equals("shareCertificate"))
								break;
							try {
								String filePath = call.argument("filePath");
								// A missing path is passed on as an empty string rather than
								// rejected, and the helper decides what an empty path means.
								if (filePath == null) {
									filePath = "";
								}
								Context appContext = context.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								Boolean shareFdrCertificate = AppUtils.shareFdrCertificate(appContext, filePath);
								result.success(MapsKt.mapOf(new Pair<>("success", shareFdrCertificate)));
							} catch (Exception e) {
								result.error("PDF_SHARE_ERROR", e.getMessage(), null);
							}
							return;
						case 234945519:
							if (!method.equals("downloadCertificate"))
								break;
							try {
								String filePath = call.argument("filePath");
								if (filePath == null) {
									filePath = "";
								}
								// This default name already carries the .pdf suffix.
								String fileName = call.argument("fileName");
								if (fileName == null) {
									fileName = "FDR_Certificate.pdf";
								}
								Context appContext = context.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								String exportFdrCertificate = AppUtils.exportFdrCertificate(appContext, filePath, fileName);
								// success comes from the returned path: "" gives false, and any
								// non-empty path gives true. saved is never set to true.
								boolean z = exportFdrCertificate.length() > 0 ? true : saved;
								result.success(
										MapsKt.mapOf(
												new Pair<>("success", z),
												new Pair<>("savedPath", exportFdrCertificate)));
							} catch (Exception e) {
								result.error("PDF_DOWNLOAD_ERROR", e.getMessage(), null);
							}
							return;
					}
				}
				result.notImplemented();
				return;
			}
			case 1: {
				int i = MainActivity.M;
				Intrinsics.checkNotNullParameter(call, "call");
				String method = call.method;
				if (method != null) {
					switch (method.hashCode()) {
						case -2120070942:
							if (!method.equals("generateCertificate"))
								break;
							try {
								Object args = call.arguments;
								Map argsMap;
								if (args instanceof Map) {
									argsMap = (Map) args;
								} else {
									argsMap = null;
								}
								if (argsMap == null) {
									argsMap = emptyMap;
								}

								Context appContext = context.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								String certificatePdf = CertificateUtils.generateCertificatePdf(appContext, argsMap);
								Boolean success = Boolean.TRUE;
								Object id = argsMap.get("id");
								String certId;
								if (id == null || (certId = id.toString()) == null) {
									certId = "DPS_Certificate";
								}
								result.success(
										MapsKt.mapOf(
												new Pair<>("success", success),
												new Pair<>("filePath", certificatePdf),
												new Pair<>("fileName", certId)));
							} catch (Exception e) {
								result.error("PDF_GEN_ERROR", e.getMessage(), null);
							}
							return;
						case -2115286984:
							if (!method.equals("shareCertificate"))
								break;
							try {
								String filePath = call.argument("filePath");
								if (filePath == null) {
									filePath = "";
								}
								Context appContext = context.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								Boolean shareFile = CertificateUtils.shareFile(appContext, filePath);
								result.success(MapsKt.mapOf(new Pair<>("success", shareFile)));
							} catch (Exception e) {
								result.error("PDF_SHARE_ERROR", e.getMessage(), null);
							}
							return;
						case 234945519:
							if (!method.equals("downloadCertificate"))
								break;
							try {
								String filePath = call.argument("filePath");
								if (filePath == null) {
									filePath = "";
								}
								String fileName = call.argument("fileName");
								if (fileName == null) {
									fileName = "DPS_Certificate.pdf";
								}
								Context appContext = context.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								String savedPath = CertificateUtils.savePdfToDownloads(appContext, filePath, fileName);
								// Boxed explicitly here, while the other variants autobox; the
								// value sent is the same.
								boolean z = savedPath.length() > 0 ? true : saved;
								result.success(
										MapsKt.mapOf(
												new Pair<>("success", Boolean.valueOf(z)),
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
			case 2: {
				int i = MainActivity.M;
				Intrinsics.checkNotNullParameter(call, "call");
				String method = call.method;
				if (method != null) {
					switch (method.hashCode()) {
						case -2120070942:
							if (!method.equals("generateCertificate"))
								break;
							try {
								Object args = call.arguments;
								Map argsMap;
								if (args instanceof Map) {
									argsMap = (Map) args;
								} else {
									argsMap = null;
								}
								if (argsMap == null) {
									argsMap = emptyMap;
								}

								Context appContext = context.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								String filePath = AppUtils.buildDoubleCertificatePdf(appContext, argsMap);
								Boolean success = Boolean.TRUE;
								Object id = argsMap.get("id");
								String certId;
								if (id == null || (certId = id.toString()) == null) {
									certId = "Double_Scheme_Certificate";
								}
								result.success(
										MapsKt.mapOf(
												new Pair<>("success", success),
												new Pair<>("filePath", filePath),
												new Pair<>("fileName", certId)));
							} catch (Exception e) {
								result.error("PDF_GEN_ERROR", e.getMessage(), null);
							}
							return;
						case -2115286984:
							if (!method.equals("shareCertificate"))
								break;
							try {
								String filePath = call.argument("filePath");
								if (filePath == null) {
									filePath = "";
								}
								Context appContext = context.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								Boolean shareDoubleSchemeCertificate = AppUtils.shareDoubleSchemeCertificate(appContext, filePath);
								result.success(MapsKt.mapOf(new Pair<>("success", shareDoubleSchemeCertificate)));
							} catch (Exception e) {
								result.error("PDF_SHARE_ERROR", e.getMessage(), null);
							}
							return;
						case 234945519:
							if (!method.equals("downloadCertificate"))
								break;
							try {
								String filePath = call.argument("filePath");
								if (filePath == null) {
									filePath = "";
								}
								String fileName = call.argument("fileName");
								if (fileName == null) {
									fileName = "Double_Scheme_Certificate.pdf";
								}
								Context appContext = context.getApplicationContext();
								Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
								String exportDoubleCertificate = AppUtils.exportDoubleCertificate(appContext, filePath, fileName);
								boolean z = exportDoubleCertificate.length() > 0 ? true : saved;
								result.success(
										MapsKt.mapOf(
												new Pair<>("success", z),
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
				int i = MainActivity.M;
				Intrinsics.checkNotNullParameter(call, "call");
				String method = call.method;
				if (Intrinsics.areEqual(method, "downloadQr")) {
					try {
						Context appContext = context.getApplicationContext();
						Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
						String savedPath = CertificateUtils.saveQrBitmapToDownloads(appContext);
						boolean z = savedPath.length() > 0 ? true : saved;
						result.success(
								MapsKt.mapOf(
										new Pair<>("success", z),
										new Pair<>("savedPath", savedPath)));
						return;
					} catch (Exception e) {
						result.error("QR_DOWNLOAD_ERROR", e.getMessage(), null);
						return;
					}
				}
				if (Intrinsics.areEqual(method, "shareQr")) {
					try {
						Context appContext = context.getApplicationContext();
						Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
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
