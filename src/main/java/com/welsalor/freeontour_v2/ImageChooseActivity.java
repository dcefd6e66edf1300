/*
 * Shows a chooser dialog for picking images and returns the chosen content Uris to whatever
 * started this screen. The KEY_MULTI_UPLOAD intent extra selects either a multi-image or a
 * single-image visual media picker, along with matching dialog texts. onCreate registers the
 * camera and picker launchers. Their callbacks turn each result into a list of Uris and hand it to
 * finishWithUris, which sets the result and finishes. cameraPhotoUri and whether the dialog was
 * showing are saved in onSaveInstanceState and read back in onCreate, so a recreated screen can
 * still report a photo and show the dialog again.
 */
package com.welsalor.freeontour_v2;

import com.welsalor.freeontour_v2.util.Utils;

import kotlin.Lazy;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.PickMultipleVisualMedia;
import androidx.activity.result.contract.PickVisualMedia;
import androidx.activity.result.contract.ActivityResultContracts.TakePicture;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.welsalor.freeontour_v2.support.KeyListener;
import com.welsalor.freeontour_v2.support.NegativeClickListener;
import com.welsalor.freeontour_v2.support.PositiveClickListener;

import com.welsalor.freeontour.base.BaseActivity;
import com.welsalor.freeontour.base.BasePresenter;

public final class ImageChooseActivity extends BaseActivity {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Lazy built in the constructor from a lambda that reads the KEY_MULTI_UPLOAD extra, false
     * when it is absent; onCreate reads it to choose the picker contract and the dialog wording.
     */
    public final Lazy multiUploadFlag;
    /**
     * Target the camera writes into; it is returned only when the TakePicture result is true, and
     * it is kept across recreation through the saved state.
     */
    public Uri cameraPhotoUri;

    public ActivityResultLauncher pickLauncher;
    /**
     * Both launchers are assigned in onCreate; pickLauncher holds a multi-image or single-image
     * contract depending on multiUploadFlag.
     */
    public ActivityResultLauncher takePictureLauncher;

    /**
     * Null until onCreate builds it, and left null when a recreated screen finds the dialog was
     * not showing, hence the null checks before each use.
     */
    private AlertDialog chooserDialog;

    /** Creates a timestamped temporary JPEG file in the cache directory. */
    public static File createImageFile(ImageChooseActivity activity) {
        try {
            activity.getClass();
            // Names follow IMAGE_yyyyMMdd_HHmmss_<unique part>.jpg; createTempFile adds the unique
            // part, so two calls within the same second still get separate files.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date());
            File createTempFile = File.createTempFile("IMAGE_" + timeStamp + "_", ".jpg", activity.getCacheDir());
            Intrinsics.checkNotNullExpressionValue(createTempFile, "createTempFile(...)");
            return createTempFile;
        } catch (Throwable thrown) {
            // An IOException from createTempFile, such as one from an unwritable cache directory,
            // reaches the caller as is.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A non-empty list is copied into a new ArrayList under RESULT_URI_LIST with RESULT_OK. An
     * empty one gives RESULT_CANCELED with no data, so the caller sees a cancelled pick and a pick
     * where no Uri survived the same way.
     */
    public final void finishWithUris(List<? extends Uri> list) {
        if (!list.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("RESULT_URI_LIST", new ArrayList(list));
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TakePicture takePicture = new TakePicture();
        // Camera callback: true means the photo was written to cameraPhotoUri, which is returned
        // as a one-element list without going through Utils.getPathFromUri; false, or a null
        // cameraPhotoUri, finishes as cancelled.
        final class TakePictureCallback implements ActivityResultCallback, FunctionAdapter {
            @Override
            public final FunctionReference getFunctionDelegate() {
                return new FunctionReference(1, ImageChooseActivity.this, ImageChooseActivity.class, "handleTakePictureResult", "handleTakePictureResult(Z)V", 0);
            }

            @Override
            public final void onActivityResult(Object obj) {
                Uri uri;
                boolean booleanValue = ((Boolean) obj).booleanValue();
                ImageChooseActivity activity = ImageChooseActivity.this;
                if (booleanValue) {
                    uri = activity.cameraPhotoUri;
                } else {
                    uri = null;
                }
                List list;
                if (uri != null) {
                    activity.getClass();
                    list = CollectionsKt.listOf(uri);
                } else {
                    list = EmptyList.INSTANCE;
                }
                activity.finishWithUris(list);
            }

            /**
             * Equal when the other adapter wraps the same function reference, that is, the same
             * handler method on the same activity instance; hashCode follows that same reference.
             */
            @Override
            public final boolean equals(Object obj) {
                if ((obj instanceof ActivityResultCallback) && (obj instanceof FunctionAdapter)) {
                    return getFunctionDelegate().equals(((FunctionAdapter) obj).getFunctionDelegate());
                }
                return false;
            }

            @Override
            public final int hashCode() {
                return getFunctionDelegate().hashCode();
            }
        }
        // Launchers are registered on every onCreate, before the screen starts, as the Activity
        // Result API requires, so a result that arrives after recreation reaches these new
        // callbacks.
        this.takePictureLauncher = registerForActivityResult(takePicture, new TakePictureCallback());
        ActivityResultContract activityResultContract;
        ActivityResultCallback activityResultCallback;
        if (((Boolean) this.multiUploadFlag.getValue()).booleanValue()) {
            activityResultContract = new PickMultipleVisualMedia();
            // Multi-pick callback: each Uri is mapped through Utils.getPathFromUri and null
            // mappings are dropped, so three picks with one failing return two; an empty list ends
            // as cancelled.
            final class PickImagesCallback implements ActivityResultCallback, FunctionAdapter {
                @Override
                public final FunctionReference getFunctionDelegate() {
                    return new FunctionReference(1, ImageChooseActivity.this, ImageChooseActivity.class, "handlePickImagesResult", "handlePickImagesResult(Ljava/util/List;)V", 0);
                }

                @Override
                public final void onActivityResult(Object obj) {
                    List list = (List) obj;
                    Intrinsics.checkNotNullParameter(list, "p0");
                    ImageChooseActivity activity = ImageChooseActivity.this;
                    activity.getClass();
                    // Presized to the input list's size; collectionSizeOrDefault falls back to 10
                    // only for an iterable that is not a Collection.
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                    for (Uri uri : (List<Uri>) list) {
                        Uri path = Utils.getPathFromUri(activity, uri);
                        if (path != null) {
                            arrayList.add(path);
                        }
                    }
                    activity.finishWithUris(arrayList);
                }

                @Override
                public final boolean equals(Object obj) {
                    if ((obj instanceof ActivityResultCallback) && (obj instanceof FunctionAdapter)) {
                        return getFunctionDelegate().equals(((FunctionAdapter) obj).getFunctionDelegate());
                    }
                    return false;
                }

                @Override
                public final int hashCode() {
                    return getFunctionDelegate().hashCode();
                }
            }
            activityResultCallback = new PickImagesCallback();
        } else {
            activityResultContract = new PickVisualMedia();
            // Single-pick callback: a null Uri means the user backed out; otherwise the mapped Uri
            // is returned alone, and a null mapping also ends as cancelled.
            final class PickImageCallback implements ActivityResultCallback, FunctionAdapter {
                @Override
                public final FunctionReference getFunctionDelegate() {
                    return new FunctionReference(1, ImageChooseActivity.this, ImageChooseActivity.class, "handlePickImageResult", "handlePickImageResult(Landroid/net/Uri;)V", 0);
                }

                @Override
                public final void onActivityResult(Object obj) {
                    List singletonList;
                    Uri uri = (Uri) obj;
                    ImageChooseActivity activity = ImageChooseActivity.this;
                    if (uri != null) {
                        activity.getClass();
                        uri = Utils.getPathFromUri(activity, uri);
                    } else {
                        uri = null;
                    }
                    if (uri != null) {
                        activity.getClass();
                        singletonList = CollectionsKt.listOf(uri);
                    } else {
                        singletonList = EmptyList.INSTANCE;
                    }
                    activity.finishWithUris(singletonList);
                }

                @Override
                public final boolean equals(Object obj) {
                    if ((obj instanceof ActivityResultCallback) && (obj instanceof FunctionAdapter)) {
                        return getFunctionDelegate().equals(((FunctionAdapter) obj).getFunctionDelegate());
                    }
                    return false;
                }

                @Override
                public final int hashCode() {
                    return getFunctionDelegate().hashCode();
                }
            }
            activityResultCallback = new PickImageCallback();
        }
        this.pickLauncher = registerForActivityResult(activityResultContract, activityResultCallback);
        // After recreation the pending camera Uri is restored. The chooser dialog is built again
        // only if it was showing.
        if (bundle != null) {
            // Null when no camera capture was pending at save time.
            this.cameraPhotoUri = (Uri) bundle.getParcelable("KEY_CAMERA_PHOTO_PATH");
            if (!bundle.getBoolean("KEY_CHOOSER_DIALOG_SHOWING", false)) {
                return;
            }
        }
        // Reached on a first launch and on a recreation where the dialog was showing; the plural
        // or singular wording follows multiUploadFlag.
        int titleRes = (((Boolean) this.multiUploadFlag.getValue()).booleanValue() ? R.string.dialog_pick_images : R.string.dialog_pick_image);
        int positiveTextRes = (((Boolean) this.multiUploadFlag.getValue()).booleanValue() ? R.string.chooser_select_images : R.string.chooser_select_image);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeOverlay_FreeOnTour_MaterialAlertDialog);
        builder.setTitle(titleRes);
        // The button and key listeners each hold this activity; what the buttons do is decided by
        // those listener classes.
        PositiveClickListener positiveClickListener = new PositiveClickListener(this);
        builder.setPositiveButton(positiveTextRes, positiveClickListener);
        NegativeClickListener negativeClickListener = new NegativeClickListener(this);
        builder.setNegativeButton(R.string.dialog_cancel, negativeClickListener);
        builder.setOnKeyListener(new KeyListener(this));
        // Kept in the field so onSaveInstanceState can ask whether it is showing and onDestroy can
        // dismiss it.
        this.chooserDialog = builder.create();
        this.chooserDialog.show();
    }

    @Override
    public final BasePresenter<?> getPresenter() {
        // This screen supplies no presenter.
        return null;
    }

    public ImageChooseActivity() {
        final class MultiUploadExtraReader extends Lambda implements Function0 {
            @Override
            public final Object invoke() {
                return ImageChooseActivity.this.getIntent().getBooleanExtra("KEY_MULTI_UPLOAD", false);
            }

            public MultiUploadExtraReader() {
                super(0);
            }
        }
        this.multiUploadFlag = Utils.lazy(new MultiUploadExtraReader());
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "outState");
        super.onSaveInstanceState(bundle);
        // cameraPhotoUri may be null here; the Bundle stores the null, and getParcelable returns
        // null on restore.
        bundle.putParcelable("KEY_CAMERA_PHOTO_PATH", this.cameraPhotoUri);
        // False when the dialog was dismissed or never built, which makes the next onCreate skip
        // rebuilding it.
        bundle.putBoolean("KEY_CHOOSER_DIALOG_SHOWING", this.chooserDialog != null && this.chooserDialog.isShowing());
    }

    @Override
    protected void onDestroy() {
        // A recreated screen builds its own dialog, so this one's window is not kept.
        if (this.chooserDialog != null) {
            this.chooserDialog.dismiss();
        }
        super.onDestroy();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
