/*
 * RecyclerView adapter that lists downloaded files, one row per dataDownload, showing its id,
 * description and file name. A row with a non-empty file name gets an icon chosen from fileIcon,
 * and tapping it opens a popup menu to open, share or delete that file in the app's external
 * Downloads directory. Each action is handed to the link helpers. The list is held by reference,
 * so whoever changes it must call notifyDataChanged afterwards to redraw the rows.
 */
package com.tormeno.polisistanzeonline.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.tormeno.polisistanzeonline.R;
import com.tormeno.polisistanzeonline.activity.activityDownload;
import com.tormeno.polisistanzeonline.data.dataDownload;
import com.tormeno.polisistanzeonline.function.link;

import java.io.File;
import java.util.List;

public class adapterDownload extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final Activity mActivity;
    /**
     * Kept as the caller's list, not a copy, so getItemCount and onBindViewHolder always read its
     * current contents.
     */
    private final List<dataDownload> data;
    private final LayoutInflater inflater;

    public adapterDownload(Activity activity, Context context, List<dataDownload> data) {

        this.mActivity = activity;
        this.mContext = context;
        // Built once from the context and reused for every row inflated in onCreateViewHolder.
        this.inflater = LayoutInflater.from(mContext);
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the returned row view itself.
        View view = inflater.inflate(R.layout.container_download, parent, false);

        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because getItemViewType returns 0 for every position and
        // onCreateViewHolder only ever creates MyHolder.
        final MyHolder myHolder = (MyHolder) holder;
        myHolder.bindData(data.get(position));
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Full refresh: every visible row is rebound, with no item-level change information.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every row shares the container_download layout and any holder can
        // be reused for any position.
        return 0;
    }


    class MyHolder extends RecyclerView.ViewHolder {

        final TextView _id, descrFile, pdfLink;
        final ImageView icon_pdf;
        final RelativeLayout relativeMain;

        MyHolder(View itemView) {

            super(itemView);

            _id = itemView.findViewById(R.id._id);
            descrFile = itemView.findViewById(R.id.infoContratto);
            icon_pdf = itemView.findViewById(R.id.icon_pdf);
            relativeMain = itemView.findViewById(R.id.relative_main);
            pdfLink = itemView.findViewById(R.id.link);
        }

        /**
         * fileIcon and pdfLink must be non-null, since equals is called on both; fileIcon "zip"
         * gives the orange zip icon, "pdf" the red PDF icon, any other value the generic file
         * icon.
         */
        void bindData(dataDownload data) {

            _id.setText(data._id);
            descrFile.setText(data.descrFile);
            pdfLink.setText(data.pdfLink);

            if (data.fileIcon.equals("zip")) {
                icon_pdf.setImageResource(R.drawable.ic_zip_orange);
            } else if (data.fileIcon.equals("pdf")) {
                icon_pdf.setImageResource(R.drawable.ic_pdf_red);
            } else {
                icon_pdf.setImageResource(R.drawable.ic_file);
            }

            // An empty link marks a row with no file: its icon is cleared, its background is made
            // transparent, and the click handler below does nothing for it.
            if (data.pdfLink.equals("")) {
                icon_pdf.setImageDrawable(null);
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            relativeMain.setOnClickListener(v -> {

                // The link is read back from the TextView, so the click uses whatever bindData
                // last wrote into this holder.
                String fileLink = pdfLink.getText().toString();
                String title = descrFile.getText().toString();

                if (!fileLink.equals("")) {

                    // creating a popup menu
                    PopupMenu popup = new PopupMenu(v.getContext(), relativeMain);
                    popup.setGravity(Gravity.END);
                    // Item id 0 only shows the title and is disabled; ids 1 to 3 match the cases
                    // of the switch below.
                    popup.getMenu().add(0, 0, 0, title).setEnabled(false);
                    popup.getMenu().add(0, 1, 1, "Apri");
                    popup.getMenu().add(0, 2, 2, "Invia o Condividi");
                    popup.getMenu().add(0, 3, 3, "Elimina");

                    String fileName = pdfLink.getText().toString();
                    // Concatenating with "" turns the returned directory into its path string; for
                    // a link "a.pdf" the file is that path plus separator plus "a.pdf".
                    String path = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "";

                    File file = new File(path + File.separator + fileName);

                    popup.setOnMenuItemClickListener(item -> {
                        switch (item.getItemId()) {
                            case 1:
                                link.openFile(mContext, file);
                                return true;
                            case 2:
                                link.sendFile(mContext, file);
                                return true;
                            case 3:
                                // activityDownload is passed as the screen to redirect to after a
                                // successful deletion.
                                link.deleteFile(mActivity, mContext, activityDownload.class, file);
                                return true;
                            default:
                                return false;
                        }
                    });

                    popup.show();
                }
            });
        }
    }
}
