/*
 * Lists files saved in the app's external downloads directory whose names contain one of six
 * document or archive extensions, and shows them in a RecyclerView through adapterDownload.
 * onCreate sets up the layout, banner, toolbar and views, then calls prendiamo. That order matters
 * because prendiamo reads mRVDownload, cardView and textError, which onCreate assigns first.
 * prendiamo turns each matching name into a dataDownload record, attaches the adapter, and calls
 * main.showErrorLayout with true only when nothing matched. The options menu sends the review,
 * apps and privacy items to serviceOpenLink and the exit item to main.closeApplications.
 */
package com.tormeno.polisistanzeonline.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormeno.polisistanzeonline.R;
import com.tormeno.polisistanzeonline.adapter.adapterDownload;
import com.tormeno.polisistanzeonline.data.dataDownload;
import com.tormeno.polisistanzeonline.function.main;
import com.tormeno.polisistanzeonline.service.serviceBanner;
import com.tormeno.polisistanzeonline.service.serviceOpenActivity;
import com.tormeno.polisistanzeonline.service.serviceOpenLink;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class activityDownload extends AppCompatActivity {

	final Activity mActivity = this;
    final Context mContext = this;
	private RecyclerView mRVDownload;
	private   CardView cardView;
	private   TextView textError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.act_download);
		serviceBanner.getBannerAd(mActivity,mContext);

		// Create the Toolbar
		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);

		ActionBar ab = getSupportActionBar();
		Objects.requireNonNull(ab).setTitle("Archivio Download");
		// Tapping the toolbar navigation icon calls serviceOpenActivity.getInterstialAd with
		// activityMain.class as the target, rather than finishing this activity.
		myToolbar.setNavigationOnClickListener(v -> serviceOpenActivity.getInterstialAd(mActivity, mContext,activityMain.class,null,false, true));

		mRVDownload = findViewById(R.id.downloadList);
		mRVDownload.setHasFixedSize(true);

		cardView = findViewById(R.id.cardView);
		textError = findViewById(R.id.txtError);


		prendiamo();
	}


	/**
	 * Scans the directory in sorted name order and numbers only the matches. Example: names b.pdf,
	 * a.zip and notes.md sort to a.zip, b.pdf, notes.md. notes.md is skipped, a.zip gets _id 0 and
	 * icon zip, b.pdf gets _id 1 and icon pdf, and itemcount ends at 2, so showErrorLayout is
	 * called with false.
	 */
	private void prendiamo() {

		// Resets the error layout before scanning; it is set again at the end from itemcount.
		main.showErrorLayout(cardView,textError,"",false);

		main.setPolicy();

		List<dataDownload> downloads = new ArrayList<>();

		int itemcount=0;

		String filePath = String.valueOf( mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));

		File f = new File(filePath);
		// File.list returns null when the path is not a readable directory. In that case no
		// adapter is set, itemcount stays 0 and the error text is shown.
		if (f.list() != null) {
			String[] lista =  f.list();
			if (lista != null) {
				Arrays.sort(lista);
			}

			if (lista != null) {
				itemcount = 0;
				for (String item : lista) {

					// contains is used, not endsWith, so .doc also matches .docx, .xls matches
					// .xlsx and .ppt matches .pptx, and a name such as x.pdf.bak is accepted too.
					if (item.contains(".pdf") || item.contains(".doc") || item.contains(".xls") || item.contains(".zip") || item.contains(".txt") || item.contains(".ppt")) {
						try {

							// lastModified gives milliseconds since the epoch, or 0 when the file
							// cannot be read; the value is stored as its decimal string.
							long lastModTime = new File(filePath + File.separator + item).lastModified();

							dataDownload downloadDetails = new dataDownload();

							// _id counts matched files only; itemcount advances just after a
							// record is added.
							downloadDetails._id = String.valueOf(itemcount);
							downloadDetails.lastModDate = String.valueOf(lastModTime);
							downloadDetails.descrFile = item;
							// pdf is tested before zip, so a name containing both gets the pdf
							// icon.
							if (item.contains(".pdf")){
								downloadDetails.fileIcon = "pdf";
							}
							else if (item.contains(".zip")) {
								downloadDetails.fileIcon = "zip";
							}
							else {
								downloadDetails.fileIcon = "other";
							}
							downloadDetails.pdfLink = item;

							downloadDetails.type = "file";
							downloads.add(downloadDetails);
							itemcount = itemcount + 1;
						} catch (Exception ignored) {

						}

					}

				}
			}

			// The adapter and layout manager are attached only when the listing succeeded.
			adapterDownload adapter = new adapterDownload(mActivity, mContext, downloads);
			mRVDownload.setAdapter(adapter);
			mRVDownload.setLayoutManager(new LinearLayoutManager(mContext));
			adapter.notifyDataChanged();
		}
		if (itemcount<=0){
			main.showErrorLayout(cardView,textError,"Non ci sono download da mostrare, troverai in questa cartella i files che salverai con l'applicazione",true);
		}else {
			main.showErrorLayout(cardView,textError,"",false);
		}


	}








	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_help, menu);

		// On this screen the download entry is hidden, while the main and exit entries are shown.
		menu.findItem(R.id.action_download).setVisible(false);
		menu.findItem(R.id.main).setVisible(true);
		menu.findItem(R.id.exit).setVisible(true);


		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_review: {
				serviceOpenLink.openWebLink(mActivity, mContext,getString(R.string.app_market),true);
				return true;
			}

			case R.id.action_applications: {
				serviceOpenLink.openWebLink(mActivity, mContext,getString(R.string.market_apps),true);
				return true;
			}
			case R.id.action_privacy: {

				serviceOpenLink.openWebLink(mActivity, mContext,getString(R.string.app_privacy),true);
				return true;
			}
			case R.id.exit:{
				main.closeApplications(mContext,mActivity);
				return true;
			}


			// Ids not handled here, including main, fall through to the superclass.
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
