/*
 * Drives the saving of an edited image and then hands off to sharing. On load, a file passed in
 * the intent goes straight to onFileAlreadySaved. Otherwise a broadcast receiver is registered,
 * and once storage write permission is granted, saveWithPermission starts SaverService with the
 * action named by the intent's "saver_action" extra and logs analytics. The receiver sends
 * progress, success and failure back to the subclass hooks onProgress and onSaveFailed. outputFile
 * is shared by the intent, the receiver and finish, and finish opens the share screen once a file
 * exists. A static route target with host "saver" lets deep links raise the save count and open
 * AdSaverActivity.
 */
package com.LorreLio.potobase.activity;

import android.Manifest;
import android.app.Activity;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.KeyEvent;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.MainBaseActivity;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.postcard2.viewmodel.PosterSaverAction;
import com.LorreLio.potobase.service.CollageSaverAction;
import com.LorreLio.potobase.service.MediaScanner;
import com.LorreLio.potobase.service.SaverActions;
import com.LorreLio.potobase.service.SaverReceiver;
import com.LorreLio.potobase.service.SaverService;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.PrefsUtil;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseAdSaverActivity extends BaseActivity {

    /**
     * Set from the "extra_file" intent extra or from the path the receiver reports in onSaved; a
     * non-null value means an image exists, so finish opens the share screen.
     */
    private File outputFile;
    /**
     * Lets the body of finish run at most once; the first call clears it even when the back key is
     * disabled, and later finish calls then do nothing.
     */
    private boolean finishPending = true;
    /**
     * Created on every load but registered only when no file came in the intent; set to null after
     * a successful unregister in onDestroy.
     */
    private SaverReceiver saverReceiver;
    private boolean backKeyEnabled = true;
    /**
     * True between onStart and onStop.
     */
    private boolean started;

    /**
     * Deep-link target for the "saver" host: each handled link adds one to the stored save count,
     * then opens AdSaverActivity with the link's extras; the Uri is not passed on.
     */
    public static final DeepLinkRouter.RouteTarget saverCallback = new DeepLinkRouter.RouteTarget() {
        @Override
        public void handle(Activity activity, Uri data, Bundle extras) {
            incrementSaveCount();
            openAdSaver(activity, data, extras);
        }

        @Override
        public String getHost() {
            return "saver";
        }


        private void openAdSaver(Activity activity, Uri data, Bundle extras) {
            AdSaverActivity.start(activity, extras);
        }

        private void incrementSaveCount() {
            // Read-modify-write of the stored count, so a stored 4 becomes 5.
            PrefsUtil.setSaveCount(PrefsUtil.getSaveCount() + 1);
        }
    };

    /**
     * Reached only through requestPermissionAndSave, after the storage permission is granted.
     */
    protected abstract void startSaving();

    /**
     * Result hooks for saveWithPermission; separate from the permission helper's own callback
     * class of the same simple name.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Subclasses that override loadData must call super, because this reads the passed file and
     * sets up the receiver.
     */
    @CallSuper
    @Override
    protected void loadData() {
        if (this.getIntent() != null) {
            if (this.getIntent().getSerializableExtra("extra_file") != null) {
                this.outputFile = (File) this.getIntent().getSerializableExtra("extra_file");
            }
        }
        // The filter covers all three saver actions, matching the three actions saveWithPermission
        // can start the service with.
        IntentFilter filter = new IntentFilter();
        filter.addAction(CollageSaverAction.ACTION);
        filter.addAction(PosterSaverAction.ACTION);
        filter.addAction(SaverActions.ACTION);

        saverReceiver = new SaverReceiver() {
            @Override
            public void onSaved(String path) {
                // The reported path replaces outputFile and is passed to MediaScanner.scanFile; a
                // progress of 1.0 then marks completion to the subclass, called directly rather
                // than posted.
                outputFile = new File(path);
                MediaScanner.scanFile(activity, outputFile);
                BaseAdSaverActivity.this.onProgress(1.0F);
            }

            @Override
            public void onFailed(String message) {
                // The service's message is shown here, so onSaveFailed stays silent and a denied
                // permission keeps its own message. Failure and progress updates are handed to
                // postRunnable rather than run directly from the receiver callback.
                showToast(message);
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onSaveFailed();
                    }
                });
            }

            @Override
            public void onProgress(final float progress) {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        BaseAdSaverActivity.this.onProgress(progress);
                    }
                });
            }
        };

        // The receiver is registered before the permission request, so it is already listening
        // when the service starts after the grant.
        if (outputFile == null) {
            registerReceiver(saverReceiver, filter);
            requestPermissionAndSave();
        } else {
            onFileAlreadySaved();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (saverReceiver != null) {
            try {
                // When a file came in the intent the receiver was never registered, and
                // unregisterReceiver throws in that case; the catch keeps onDestroy going.
                unregisterReceiver(saverReceiver);
                saverReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract void onProgress(float progress);

    protected abstract void onSaveFailed();

    /**
     * Connects the permission result to the subclass: a grant starts the subclass's save, and a
     * denial reports failure after the no-permission toast.
     */
    protected void requestPermissionAndSave() {
        saveWithPermission(new PermissionCallback() {
            @Override
            public void onGranted() {
                startSaving();
            }

            @Override
            public void onDenied() {
                onSaveFailed();
            }
        }, activity);
    }

    protected abstract void onFileAlreadySaved();

    /**
     * Requests WRITE_EXTERNAL_STORAGE through the activity's permission helper and does nothing
     * when activity is null. On a grant, the caller's onGranted runs first, then the service
     * starts with the action from "saver_action"; a missing or unmatched action starts no service
     * and logs nothing.
     */
    public static void saveWithPermission(final PermissionCallback callback, final MainBaseActivity activity) {
        if (activity != null) {
            activity.getPermissionHelper().request(new com.LorreLio.potobase.utils.permission.PermissionCallback(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                @Override
                protected void onGranted() {
                    if (callback != null) {
                        callback.onGranted();
                    }
                    // Images are counted by source and "photoFrom" is logged only for a non-zero
                    // count; for example, three layout entries with images, two from the camera,
                    // log Camera 2 and Album 1.
                    int cameraCount = 0;
                    int albumCount = 0;
                    if (CollageSaverAction.ACTION.equals(activity.getIntent().getStringExtra("saver_action"))) {
                        SaverService.start(activity, activity.getIntent().getExtras(), CollageSaverAction.ACTION);
                        activity.getTracker().logEvent("Dis_Sav");
                        activity.getTracker().logEvent("save", "Collage");
                        ArrayList<PrinceEntity> entities = new ArrayList<>();
                        try {
                            // A missing or wrongly typed "c_layout" extra is caught and leaves the
                            // list empty, so no "photoFrom" event follows.
                            entities.addAll((ArrayList<PrinceEntity>) activity.getIntent().getExtras().getSerializable("c_layout"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        for (PrinceEntity entity : entities) {
                            if (entity.getImage() != null) {
                                if (entity.getImage().isFromCamera()) {
                                    cameraCount++;
                                } else {
                                    albumCount++;
                                }
                            }
                        }
                        if (cameraCount > 0) {
                            activity.getTracker().logEvent("photoFrom", cameraCount, "Camera");
                        }
                        if (albumCount > 0) {
                            activity.getTracker().logEvent("photoFrom", albumCount, "Album");
                        }

                    } else if (PosterSaverAction.ACTION.equals(activity.getIntent().getStringExtra("saver_action"))) {
                        // Same steps as the collage branch, but the save event is tagged "Design".
                        SaverService.start(activity, activity.getIntent().getExtras(), PosterSaverAction.ACTION);
                        activity.getTracker().logEvent("Dis_Sav");
                        activity.getTracker().logEvent("save", "Design");
                        ArrayList<PrinceEntity> entities = new ArrayList<>();
                        try {
                            entities.addAll((ArrayList<PrinceEntity>) activity.getIntent().getExtras().getSerializable("c_layout"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        for (PrinceEntity entity : entities) {
                            if (entity.getImage() != null) {
                                if (entity.getImage().isFromCamera()) {
                                    cameraCount++;
                                } else {
                                    albumCount++;
                                }
                            }
                        }
                        if (cameraCount > 0) {
                            activity.getTracker().logEvent("photoFrom", cameraCount, "Camera");
                        }
                        if (albumCount > 0) {
                            activity.getTracker().logEvent("photoFrom", albumCount, "Album");
                        }


                    } else if (SaverActions.ACTION.equals(activity.getIntent().getStringExtra("saver_action"))) {
                        SaverService.start(activity, activity.getIntent().getExtras(), SaverActions.ACTION);
                        activity.getTracker().logEvent("Dis_Sav");
                        activity.getTracker().logEvent("save", "Editor");
                        // Editor saves hold a single image, so "photoFrom" is logged with a count
                        // of 1.0, and not at all when "imageentity" is absent.
                        ImageEntity imageEntity = (ImageEntity) activity.getIntent().getExtras().getSerializable("imageentity");
                        if (imageEntity != null) {
                            if (imageEntity.isFromCamera()) {
                                activity.getTracker().logEvent("photoFrom", 1.0, "Camera");
                            } else {
                                activity.getTracker().logEvent("photoFrom", 1.0, "Album");
                            }
                        }
                    }
                }

                @Override
                protected void onDenied() {
                    // The toast is shown before the caller's onDenied, so the caller only needs to
                    // react to the failure.
                    activity.showToast(ResourceUtil.getString2(R.string.no_permission));
                    if (callback != null) {
                        callback.onDenied();
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, like any other key, reaches super.onKeyDown, where the default back handling
        // starts, only while backKeyEnabled is true.
        if (backKeyEnabled) {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    public boolean isBackKeyEnabled() {
        return backKeyEnabled;
    }

    public void setBackKeyEnabled(boolean backKeyEnabled) {
        this.backKeyEnabled = backKeyEnabled;
    }

    @Override
    public void finish() {
        // Only when the back key is enabled does this open the share screen (if a file exists) and
        // then really finish through finishInternal.
        if (finishPending) {
            finishPending = false;
            if (isBackKeyEnabled()) {
                if (outputFile != null) {
                    openShareScreen();
                }
                finishInternal();
            }
        }
    }

    /**
     * Finishes immediately, without the one-time guard or the share-screen step.
     */
    protected void finishInternal() {
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    protected File getOutputFile() {
        return outputFile;
    }

    private void openShareScreen() {
        float ratio = 1;
        try {
            // The ratio defaults to 1 when "c_ratio" is absent, or when reading the extras throws,
            // for example on null extras.
            ratio = getIntent().getExtras().getFloat("c_ratio", 1);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (outputFile != null) {
            ShareActivity.startWithFile(BaseAdSaverActivity.this, outputFile, ratio);
        }
    }

}
