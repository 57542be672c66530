/*
 * Shows a saved image with buttons that send it to other apps, a row of posters, a pager of home
 * items, and a tap-to-zoom full-screen preview. loadData gets the file from intent extras. When
 * only a save action is given, it registers a SaverReceiver and starts the save, so shareFile
 * stays null and waitingForSave stays true until the broadcast arrives. The list holds a single
 * ShareHolder row that binds itself when created, so the pager adapter and poster view model must
 * exist before the RecyclerView gets its adapter. Share and preview taps read shareFile when they
 * happen, and animatePreview zooms between the thumbnail and full screen using the decoded image
 * size and the cached previewRect.
 */
package com.LorreLio.potobase.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.home.viewmodel.HomeItem;
import com.LorreLio.potobase.home.viewmodel.HomeRefreshEvent;
import com.LorreLio.potobase.home.viewmodel.HomeViewModel;
import com.LorreLio.potobase.postcard2.view.tabui.OperationResult;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.postcard2.viewmodel.PosterSaverAction;
import com.LorreLio.potobase.service.CollageSaverAction;
import com.LorreLio.potobase.service.MediaScanner;
import com.LorreLio.potobase.service.SaverActions;
import com.LorreLio.potobase.service.SaverReceiver;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.shop.view.HeyMyViewPager;
import com.LorreLio.potobase.shop.view.PosterMainListItemView;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;
import com.LorreLio.potobase.utils.AnalyticsTracker;
import com.LorreLio.potobase.utils.FeedbackPrompt;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.click.ClickListener;
import com.LorreLio.potobase.utils.bitmap.BitmapSaver;
import com.LorreLio.potobase.widget.RatioLayout;
import com.LorreLio.potobase.widget.SaveRateDialog;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/*
 * Activity After Collage Save or Edit Save
 * to Share to Sns
 *
 * and bottom slidingviewpager
 * top share buttons
 */
public class ShareActivity extends BaseActivity {
	/**
	 * Set in loadData from the extras, or later by the saver receiver's onSaved. It is null until
	 * then, and every share or preview tap checks it at tap time.
	 */
	private File shareFile;
	/**
	 * The list's only row, assigned in onCreateViewHolder. It is null until the RecyclerView lays
	 * out, which is why the event handlers test it.
	 */
	private ShareHolder shareHolder;
	private RecyclerView recyclerView;
	private ImageView previewClose;
	private ImageView bigPreview;
	private View previewLayout;
	private ShareImageAdapter adapter;
	/**
	 * Global bounds of the full-screen preview, captured on the first zoom-in and reused by every
	 * later animation as the large end and for centring offsets.
	 */
	private Rect previewRect;
	/**
	 * Size of the sampled bitmap decoded in showBigPreview; animatePreview only uses their ratio.
	 */
	private float imageWidth, imageHeight;
	/**
	 * Decoding happens on the first preview tap only; later taps reuse the bitmap already set on
	 * bigPreview.
	 */
	private boolean firstLoad = true;
	/**
	 * True from registering the saver receiver until it reports success or failure; it picks the
	 * wait toast over the file-missing toast.
	 */
	private boolean waitingForSave = false;

	private HomeViewModel homeViewModel;
	private PostcardListViewModel postcardViewModel;
	private SaverReceiver saverReceiver;

	/**
	 * The saving screen's save type, sticker and filter marks come along for the rate dialog.
	 */
	public static void startWithFile(Activity activity, File file, float cRatio) {
		// Reads the caller's own intent, so the save type and marks pass through from the screen
		// that did the saving.
		Intent from = activity.getIntent();
		Intent intent = new Intent(activity, ShareActivity.class)
				.putExtra("saver_action", from.getStringExtra("saver_action"))
				.putExtra("has_sticker", from.getBooleanExtra("has_sticker", false))
				.putExtra("has_filter", from.getBooleanExtra("has_filter", false));
		// A ratio of zero or less is left out, and bindData then falls back to 1, a square
		// preview.
		if (cRatio > 0) {
			intent.putExtra("c_ratio", cRatio);
		}
		// File is Serializable; loadData reads it back under the same key.
		intent.putExtra("sharefile", file);
		activity.startActivity(intent);
	}

	/**
	 * Passes every extra unchanged. loadData accepts "sharefile", "extra_file" or "saver_action",
	 * and bindData can also use "scer_picid" or "scer_pic".
	 */
	public static void startWithBundle(Activity activity, Bundle bundle){
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}


	/**
	 * With no file yet, this only shows a toast. Otherwise, on the first call it decodes the file
	 * in two passes: a bounds-only pass, then a pass with a sample size chosen by ScreenUtil from
	 * the screen size, so a large saved image is never decoded at full resolution.
	 */
	private void showBigPreview() {
		if (shareFile == null) {
			if(waitingForSave){
				showToastRes(R.string.wait);
			}else{
				showToast(getString(R.string.file_not_exits));
			}
		} else {

			if (firstLoad) {
				firstLoad = false;

				String filePath = shareFile.getAbsolutePath();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);
				options.inSampleSize = ScreenUtil.calculateInSampleSize(options, ScreenUtil.getScreenHeight(), ScreenUtil.getScreenWidth());
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
				// A failed decode returns without animating.
				if (bitmap == null) {
					return;
				}
				// After the non-bounds decode, outWidth and outHeight hold the sampled bitmap's
				// size, not the file's.
				imageHeight = options.outHeight;
				imageWidth = options.outWidth;
				bigPreview.setImageBitmap(bitmap);
			}
			animatePreview(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_and_share, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.home_btn:
				Intent intent = new Intent(activity, HomeActivity.class);
				// CLEAR_TOP removes the activities above an existing home screen instead of
				// stacking a new copy on top of them.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			default:
				break;
		}

		// Every item counts as handled, including unknown ones.
		return true;
	}

	@Override
	protected void bindViews() {
		setContentView(R.layout.activity_saveshare);
	}

	@Override
	protected void setupViews() {
		// These ids come from activity_saveshare, the layout set in bindViews.
		recyclerView = findViewById(R.id.myrecycler);
		bigPreview = findViewCompat(R.id.big_preview);
		previewLayout = findViewCompat(R.id.preview_layout);
		previewClose = findViewCompat(R.id.preview_close);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is still registered only if no successful save arrived; onSaved nulls the
		// field after unregistering, so it is not unregistered twice.
		if(saverReceiver != null){
			try {
				unregisterReceiver(saverReceiver);
                saverReceiver = null;
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void loadData() {

		// Decided from FeedbackPrompt state alone; the extras only choose the dialog's type.
		if(shouldShowRateDialog()){
			showRateDialog(this, getIntent().getExtras());
		}

		if (toolbar != null) {
			toolbar.setNavigationOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {
					finish();
				}
			});
		}

		// Precedence is "sharefile", then "extra_file", then a pending save; with none of them
		// shareFile stays null and bindData falls back to the in-memory bitmap.
		if (getIntent().getSerializableExtra("sharefile") != null) {
			shareFile = (File) getIntent().getSerializableExtra("sharefile");
		} else if (getIntent().getSerializableExtra("extra_file") != null) {
			shareFile = (File) getIntent().getSerializableExtra("extra_file");
		} else if(getIntent().getStringExtra("saver_action") != null){
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(CollageSaverAction.ACTION);
			intentFilter.addAction(PosterSaverAction.ACTION);
			intentFilter.addAction(SaverActions.ACTION);
			saverReceiver = new SaverReceiver() {
				@Override
				public void onSaved(String file) {
					// An empty path counts as failure and goes to onFailed with a generic message.
					if(!TextUtils.isEmpty(file)){
						shareFile = new File(file);
						if(saverReceiver != null){
							try {
								unregisterReceiver(saverReceiver);
                                saverReceiver = null;
							}catch (Exception e){
								e.printStackTrace();
							}

						}
					}else{
						onFailed(ResourceUtil.getString2(R.string.failed));
					}
					// Runs after both branches, and waiting ends either way.
					MediaScanner.scanFile(activity, shareFile);
					waitingForSave = false;
				}

				@Override
				public void onProgress(float progress) {

				}

				@Override
				public void onFailed(String error) {
					showToast(error);
					waitingForSave = false;
				}
			};
			registerReceiver(saverReceiver, intentFilter);
			waitingForSave = true;
			BaseAdSaverActivity.saveWithPermission(null,activity);
		}

		// Created before the RecyclerView adapter, because ShareHolder hands it to its pager as
		// soon as the holder is built.
		adapter = new ShareImageAdapter() {

			@Override
			public void onItemsChanged() {
				if (shareHolder != null) {
					shareHolder.viewPager.refresh();
				}
			}

			@Override
			public void onItemClick(Context context, ShareImageHolder shareImageHolder) {
				// Null when the tapped holder no longer has an adapter position.
				HomeItem item = getItemAt(shareImageHolder);
				if (item != null) {
					if (item.getType().equals("resource")) {
						Bundle bundle = new Bundle();
						bundle.putString("pos", "bottom");
						AnalyticsTracker.getInstance(activity).logEvent("IAP_HOME", bundle);
						ResourceItem resourceItem;
						try {
							resourceItem = (ResourceItem) item.getData();
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						StoreMaterialDetailActivity.start(context, resourceItem.realmGet$id(), "Home", null);
					} else if (item.getType().equals("package")) {
						PlusDetailActivity.start(activity, "Home", "HomeBanner");
					}


				}
			}
		};
		homeViewModel = new HomeViewModel();
		// Fills the pager with whatever the home view model holds now; HomeRefreshEvent refills it
		// later.
		refreshItems();
		postcardViewModel = new PostcardListViewModel();
		// The backdrop and the close button both zoom the preview back out.
		previewLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				animatePreview(false);
			}
		});
		previewClose.setOnClickListener(new ClickListener() {

			@Override
			public void onViewClick(View v) {
				animatePreview(false);
			}
		});

		recyclerView.setLayoutManager(new LinearLayoutManager(activity,
				LinearLayoutManager.VERTICAL, false));
		// Exactly one row, the share panel. onBindViewHolder is empty because ShareHolder binds
		// itself in its constructor.
		recyclerView.setAdapter(new RecyclerView.Adapter() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				shareHolder = new ShareHolder(inflateLayout(R.layout.layout_saveshare_saved, parent));
				return shareHolder;
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			}

			@Override
			public int getItemCount() {
				return 1;
			}
		});
	}

	// whether the rate dialog may be shown after saving
	public static boolean shouldShowRateDialog(){
        // True when no feedback cooldown is running and either the comment prompt is due or the
        // prompt interval has passed.
        return !FeedbackPrompt.isInFeedbackCooldown() &&
                (FeedbackPrompt.shouldShowCommentPrompt() || FeedbackPrompt.isIntervalElapsed());
	}

	/**
	 * Picks the dialog type by precedence: sticker, then filter, then the save action. For
	 * example, has_sticker true with a collage action gives HAS_STICKER. Missing extras or an
	 * unknown action leave INVALID. Close finishes this screen, and home returns to HomeActivity
	 * with the stack above it cleared.
	 */
	private void showRateDialog(Activity activity, Bundle extras){
		//judge what type of dialog to show
		SaveRateDialog.RateType rateType = SaveRateDialog.RateType.INVALID;

		if(extras != null){
			String saverAction = extras.getString("saver_action");
			if(extras.getBoolean("has_sticker", false)){
				rateType = SaveRateDialog.RateType.HAS_STICKER;
			}else if(extras.getBoolean("has_filter", false)){
				rateType = SaveRateDialog.RateType.HAS_FILTER;
			}else if(SaverActions.ACTION.equals(saverAction)){
				rateType = SaveRateDialog.RateType.FROM_EDIT;
			}else if(CollageSaverAction.ACTION.equals(saverAction)){
				rateType = SaveRateDialog.RateType.FROM_COLLAGE;
			}else if(PosterSaverAction.ACTION.equals(saverAction)){
				rateType = SaveRateDialog.RateType.FROM_POSTER;
			}
		}
		SaveRateDialog.showDialog(rateType, activity, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		})
				.setActionListener(new SaveRateDialog.SaveRateListener() {
					@Override
					public void onCloseClicked() {
						finish();
					}

					@Override
					public void onHomeClicked() {
						Intent intent = new Intent(activity,HomeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
					}
				});
	}

	private void refreshItems() {
		List<HomeItem> items = homeViewModel.getItems();
		if (items != null) {
			for (HomeItem item : items) {
				if (item.getType().equals("package")) {
					break;
				}
			}
		} else {
			// A null list becomes empty so the adapter is cleared rather than left with stale
			// items.
			items = new ArrayList<>();
		}
		adapter.setItems(items);
	}

	@Subscribe
	public void homeDataChanged(HomeRefreshEvent event) {
		if (shareHolder != null) {
			if (homeViewModel.getItems() == null || homeViewModel.getItems().size() == 0) {
				shareHolder.viewPager.setVisibility(View.GONE);
				return;
			}
			shareHolder.viewPager.setVisibility(View.VISIBLE);
		}

		refreshItems();
	}

	/**
	 * The poster row follows the catalogue; a holder made later binds it itself.
	 */
	@Subscribe
	public void postUpdated(OperationResult result) {
		if (shareHolder != null) {
			shareHolder.posterView.bindPosters(this, postcardViewModel);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, so home items and poster sources are reloaded
		// each time.
		super.onResume();
		homeViewModel.refresh();
		postcardViewModel.initPostCardSources();
	}

	/**
	 * The single list row: a preview sized by RatioLayout, five share buttons, the poster row and
	 * the home-item pager. The constructor finds the views, then binds them, so the row is
	 * complete when onCreateViewHolder returns.
	 */
	private class ShareHolder extends RecyclerView.ViewHolder {
		RatioLayout ratioLayout;
		ImageView preview;
		View instagramButton, facebookButton, whatsappButton, messengerButton,
				otherButton;

		PosterMainListItemView posterView;

		HeyMyViewPager viewPager;

		ShareHolder(View itemView) {
			super(itemView);
			findViews();
			bindData();
		}

		private void findViews() {
			ratioLayout = findViewIn(itemView, R.id.ss_ratiolayout);
			preview = findViewIn(itemView, R.id.ss_preview);
			instagramButton = findViewIn(itemView, R.id.sharebtn_ins);
			facebookButton = findViewIn(itemView, R.id.sharebtn_fb);
			whatsappButton = findViewIn(itemView, R.id.sharebtn_wha);
			messengerButton = findViewIn(itemView, R.id.sharebtn_msg);
			otherButton = findViewIn(itemView, R.id.sharebtn_oth);
			posterView = findViewIn(itemView, R.id.poster_view);
			viewPager = findViewIn(itemView, R.id.heymyviewpager);
		}

		private void setClickListeners() {
			// Four buttons target one app's package each, with its own not-found message.
			shareButton(instagramButton, "com.instagram.android", R.string.instagram_not_found);
			shareButton(facebookButton, "com.facebook.katana", R.string.facebook_not_found);
			shareButton(whatsappButton, "com.whatsapp", R.string.whatsapp_not_found);
			shareButton(messengerButton, "com.facebook.orca", R.string.messenger_not_found);
			// A null package selects the chooser path, where the zero message id is never read.
			shareButton(otherButton, null, 0);
		}

		/**
		 * Sends the file as a content Uri the receiver may read: to the app of packageName (its
		 * not-found message when it is missing), or, with no package, through the chooser of every
		 * app taking an image. Until the file is known a tap only says to wait, or that it is
		 * missing.
		 */
		private void shareButton(View button, final String packageName, final int notFoundRes) {
			button.setOnClickListener(new ClickListener() {

				@Override
				public void onViewClick(View v) {
					// Read at tap time, so a file delivered by the saver receiver after this row
					// was built is still shared.
					File file = shareFile;
					if (file == null) {
						showToastRes(waitingForSave ? R.string.wait : R.string.file_not_exits);
						return;
					}
					// The authority must match the FileProvider declared for this app, and the
					// read-grant flag lets the receiving app open the content Uri.
					Intent share = new Intent(Intent.ACTION_SEND).setType("image/*")
							.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
									getPackageName() + ".fileprovider", file))
							.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					if (packageName == null) {
						startActivity(Intent.createChooser(share, "other"));
						return;
					}
					try {
						// setPackage limits the send to that app. An uninstalled app raises
						// ActivityNotFoundException, which becomes the not-found toast.
						startActivity(share.setPackage(packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} catch (ActivityNotFoundException e) {
						showToastRes(notFoundRes);
					}
				}
			});
		}

		private void bindData() {

			setClickListeners();
			Bundle bundle = getIntent().getExtras();
			// Defaults to 1 when "c_ratio" was not passed.
			float cRatio = bundle.getFloat("c_ratio", 1f);
			ratioLayout.setRatio(cRatio);

			if (shareFile == null) {
				// With no file yet, the preview comes from an in-memory bitmap: either the
				// ImageScerActivity cache entry named by "scer_picid", or a Bitmap passed as
				// "scer_pic".
				String cacheKey = getIntent().getStringExtra("scer_picid");


                Bitmap scerBitmap = null;

                if (!TextUtils.isEmpty(cacheKey)) {
                    scerBitmap = ImageScerActivity.pictureCache.get(cacheKey);
                    // The cache entry is set to null after reading, so the bitmap is not kept by
                    // the cache.
                    ImageScerActivity.pictureCache.put(cacheKey, null);
                } else {
                    try {
                        scerBitmap = getIntent().getParcelableExtra("scer_pic");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                if (scerBitmap != null) {
                    // The ratio is width over height; a 1080 by 1920 bitmap gives 0.5625 and
                    // overrides "c_ratio".
                    ratioLayout.setRatio((float) scerBitmap.getWidth() / (float) scerBitmap.getHeight());
                }
                preview.setImageBitmap(scerBitmap);
			} else {
				// fit and centerInside scale the file to the measured preview without cropping.
				Picasso.with(activity).load(shareFile).fit().centerInside().into(preview);
			}
			viewPager.setAdapter(adapter);
			posterView.bindPosters(ShareActivity.this, postcardViewModel);
			preview.setOnClickListener(new ClickListener() {

				@Override
				public void onViewClick(View v) {
					showBigPreview();
				}
			});
		}
	}

	/**
	 * Zooms bigPreview between the thumbnail's image area and full screen over 300 ms. The
	 * animating flag makes taps during a running animation do nothing. The bounds are measured in
	 * a later main-thread message, after the visibility change below.
	 */
	private void animatePreview(boolean show) {

		if (animating) {
			return;
		}
		animating = true;
		if (show) {
			previewLayout.setVisibility(View.VISIBLE);
			// Both start transparent, so nothing shows before the first frame positions and scales
			// the preview.
			previewLayout.setAlpha(0f);
			bigPreview.setAlpha(0f);
		}
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				Rect endBounds = new Rect();
				Rect startBounds;
				if (previewRect == null) {
					startBounds = new Rect();
				} else {
					startBounds = previewRect;
				}
				// endBounds starts as the thumbnail's on-screen rectangle, the small end of the
				// zoom.
				shareHolder.preview.getGlobalVisibleRect(endBounds);
				final float screenRatio = (float) ScreenUtil.getScreenHeight()
						/ ScreenUtil.getScreenWidth();
				final float imageRatio = imageHeight / imageWidth;

				// Shrinks one side to the area the image fills inside the thumbnail. For a 600 by
				// 600 thumbnail and a 1000 by 2000 image, the ratio is 2 and the width becomes
				// 300, centred.
				if (imageHeight > imageWidth) {
					float centerX = ((float) endBounds.left + endBounds.right) / 2;
					float height = endBounds.height() / imageRatio;
					endBounds.left = (int) (centerX - height / 2);
					endBounds.right = (int) (centerX + height / 2);
				} else {
					float centerY = ((float) endBounds.top + endBounds.bottom) / 2;
					float width = endBounds.width() * imageRatio;
					endBounds.top = (int) (centerY - width / 2);
					endBounds.bottom = (int) (centerY + width / 2);
				}

				// Grows one side so the rectangle takes the screen's shape, matching the
				// full-screen preview. On a 1080 by 1920 screen the ratio is about 1.78, and 300
				// by 600 becomes about 337 by 600.
				if (imageRatio > screenRatio) {
					float centerX = ((float) endBounds.left + endBounds.right) / 2;
					float height = endBounds.height() / screenRatio;
					endBounds.left = (int) (centerX - height / 2);
					endBounds.right = (int) (centerX + height / 2);
				} else {
					float centerY = ((float) endBounds.top + endBounds.bottom) / 2;
					float width = endBounds.width() * screenRatio;
					endBounds.top = (int) (centerY - width / 2);
					endBounds.bottom = (int) (centerY + width / 2);
				}

				/*
				 * find the scale of view.
				 */
				final float startScaleX, endScaleX, startScaleY, endScaleY;
				// The full-screen bounds are measured once, on the first zoom-in, and kept for
				// later animations.
				if (show && previewRect == null) {
					bigPreview.getGlobalVisibleRect(startBounds);
					previewRect = startBounds;
				}

				/*
				 * start and end scales of the big preview
				 */
				{
					// The scale is the thumbnail area over the full-screen area. Zooming in runs
					// from this scale to 1, and zooming out runs from 1 back to it.
					float scaleX = (float) endBounds.width()
							/ startBounds.width();
					float scaleY = (float) endBounds.height()
							/ startBounds.height();
					if (show) {
						startScaleX = scaleX;
					} else {
						startScaleX = 1f;
					}
					if (show) {
						startScaleY = scaleY;
					} else {
						startScaleY = 1f;
					}
					endScaleX = show ? 1f : scaleX;
					endScaleY = show ? 1f : scaleY;
				}

				/*
				 * find the difference between start bounds and end bounds.
				 */
				final float deltaScaleX = endScaleX - startScaleX;
				final float deltaScaleY = endScaleY - startScaleY;

				final int start_centerX = startBounds.left + startBounds.width()
						/ 2;
				final int start_centerY = startBounds.top
						+ startBounds.height() / 2;
				final int end_centerX = endBounds.left + endBounds.width() / 2;
				final int end_centerY = endBounds.top + endBounds.height() / 2;
				final int deltaX;
				final int deltaY;
				final int startX;
				final int startY;
				// Zooming in moves from the thumbnail centre to the full-screen centre, and
				// zooming out moves back.
				if (show) {
					startX = end_centerX;
				} else {
					startX = start_centerX;
				}
				if (show) {
					startY = end_centerY;
				} else {
					startY = start_centerY;
				}
				if (show) {
					deltaX = start_centerX - end_centerX;
				} else {
					deltaX = end_centerX - start_centerX;
				}
				if (show) {
					deltaY = start_centerY - end_centerY;
				} else {
					deltaY = end_centerY - start_centerY;
				}

				/*
				 * start to animate.
				 */
				ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);

				valueAnimator
						.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(
									ValueAnimator valueAnimator) {
								float processFraction = (float) valueAnimator
										.getAnimatedValue();
								bigPreview.setScaleX(startScaleX + deltaScaleX
										* processFraction);
								bigPreview.setScaleY(startScaleY + deltaScaleY
										* processFraction);
								// setX places the left edge, so half the unscaled width is
								// subtracted to put the view's centre on the target; the default
								// pivot keeps scaling centred there.
								bigPreview
										.setX(startX + deltaX * processFraction
												- previewRect.width() / 2);
								bigPreview
										.setY(startY + deltaY * processFraction
												- previewRect.height() / 2);
								float bgAlpha;
								if (show) {
									// The backdrop is fully opaque after the first quarter, 75 ms.
									// When closing, it stays opaque until three quarters through,
									// then fades out over the last 75 ms.
									bgAlpha = processFraction * 4;
									if (bgAlpha > 1f) {
										bgAlpha = 1f;
									}
									previewLayout.setAlpha(bgAlpha);
									bigPreview.setAlpha(1f);
								} else {
									bgAlpha = (1f - processFraction) * 4;
									if (bgAlpha > 1f) {
										bgAlpha = 1f;
									}
									previewLayout.setAlpha(bgAlpha);
								}
							}
						});
				valueAnimator.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {
						// Places the preview at its small starting state before the first frame
						// when zooming in.
						if (show) {
							bigPreview.setScaleX(startScaleX);
							bigPreview.setScaleY(startScaleY);
							bigPreview.setX(startX - previewRect.width() / 2);
							bigPreview.setY(startY - previewRect.height() / 2);
						}
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						if (!show) {
							// Only a finished close hides the layout; a cancel just clears the
							// flag.
							previewLayout.setVisibility(View.GONE);
						}
						animating = false;
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
						animating = false;
					}
				});
				valueAnimator.setDuration(300);
				valueAnimator.start();
			}
		});
	}

	/**
	 * Set while an animation runs, and cleared on end or cancel.
	 */
	private boolean animating = false;

	/**
	 * Adapter for the home-item pager. It keeps its own copy of the list, and subclasses supply
	 * the tap handling and change notification. The adapter itself sends no notify call, so
	 * refreshing is left to onItemsChanged.
	 */
	public abstract static class ShareImageAdapter extends RecyclerView.Adapter {

		private List<HomeItem> items = new ArrayList<>();

		public abstract void onItemClick(Context context, ShareImageHolder shareImageHolder);

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ShareImageHolder imageHolder = (ShareImageHolder) holder;
			bindHolder(imageHolder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		protected HomeItem getItemAt(ShareImageHolder holder) {
			// NO_POSITION, which is -1, gives null instead of an index error.
			return holder.getAdapterPosition() < 0 ? null : items.get(holder.getAdapterPosition());
		}

		public ShareImageHolder createHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_heymyviewpager_imageonly,
					parent, false);
			final ShareImageHolder holder = new ShareImageHolder(itemView);
			// One listener per holder. It looks up the item at tap time, so it follows rebinding.
			itemView.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {
					onItemClick(v.getContext(), holder);
				}
			});
			return holder;
		}

		public void bindHolder(ShareImageHolder holder, int position) {
			HomeItem item = items.get(position);
			String url;
			if (item.getType().equals("package")) {
				url = item.getImageUrl();
			} else {
				url = BitmapSaver.getCachePath(item.getImageUrl());
				if (!TextUtils.isEmpty(url)) {
					if (!url.startsWith("http")) {
						url = "file://" + url;
					}
				} else {
					url = null;
				}
			}

			if (TextUtils.isEmpty(url)) {
				// Picasso rejects an empty path string, so an empty URL is replaced by a
				// placeholder string.
				url = "noUrl";
            }

			holder.setImageUrl(url);
			// RGB_565 drops alpha and uses half the memory of ARGB_8888. The holder is the
			// callback, so a successful load is written to the cache.
			Picasso.with(PotoApplication.getAppContext()).load(url).placeholder(R.drawable.placeholder).noFade().config(Bitmap.Config.RGB_565)
					.fit().centerCrop().into(holder.image, holder);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public void setItems(List<HomeItem> items) {
			this.items.clear();
			if (items != null) {
				this.items.addAll(items);
			}
			// Posting to the main looper runs onItemsChanged on the UI thread after setItems
			// returns, whichever thread called it.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onItemsChanged();
				}
			});
		}

		public abstract void onItemsChanged();
	}

	/**
	 * Image cell of the pager. When Picasso finishes loading, it saves the shown bitmap to the
	 * cache under the file name taken from its URL.
	 */
	public static class ShareImageHolder extends RecyclerView.ViewHolder implements Callback {

		private String imageUrl;
		private ImageView image;

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public ShareImageHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.heyimage);
		}

		@Override
		public void onSuccess() {

			// The bitmap is taken from the drawable on the calling thread; only the save itself
			// runs on the io scheduler.
			Observable.just(((BitmapDrawable) image.getDrawable()).getBitmap())
					.observeOn(Schedulers.io())
					.subscribe(new Action1() {
						@Override
						public void call(Object o) {
							saveBitmap((Bitmap) o);
						}
						public void saveBitmap(Bitmap bitmap) {
							// The name keeps the leading slash, so ".../img/a.jpg" gives "/a.jpg".
							// "noUrl" has no slash, so nothing is saved for it.
							int idx = imageUrl.lastIndexOf("/");
							if (idx != -1) {
								String bitmapName = imageUrl.substring(idx);
								if(!StringUtils.isEmpty(bitmapName)){
									BitmapSaver.saveToCache(bitmap, bitmapName, false);
								}
							}

						}
					});

		}

		@Override
		public void onError() {

		}
	}
}
