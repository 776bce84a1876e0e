/*
 * Feeds a list view of installed apps: each row shows an app's label and icon, and tapping a row
 * animates the icon and opens that app's launch activity. Icons are loaded once into a list kept
 * in step by index with the app list, while labels are read from the package manager on every
 * bind. updateResults swaps in a new list, rebuilds the icons and asks the view to redraw.
 */
package io.lansavik.razerhome.customAdapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.lansavik.razerhome.Animations.Animations;
import io.lansavik.razerhome.R;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapter extends BaseAdapter {
    Context context;
    List<ApplicationInfo> result;
    ArrayList<Drawable> mDrawables;
    /**
     * Static, so it is shared by every adapter and replaced by each constructor call.
     */
    private static LayoutInflater inflater = null;

    /**
     * Caches a row's two child views in the row's tag so that recycled rows skip findViewById.
     */
    public class Holder {
        TextView tv;
        ImageView img;
    }

    public CustomAdapter(Context context, List<ApplicationInfo> app) {
        result = app;
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mDrawables = new ArrayList<>();

        // Loading icons up front keeps getView cheap; entry i here belongs to app i.
        for (int i = 0; i < app.size(); i++) {
            mDrawables.add(i, app.get(i).loadIcon(context.getPackageManager()));
        }
    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;

        View rowView = convertView;
        // A null convertView means there is no recycled row, so one is inflated and its holder
        // attached.
        if (rowView == null) {
            holder = new Holder();
            rowView = inflater.inflate(R.layout.app_item, null);

            holder.tv = rowView.findViewById(R.id.textView1);
            holder.img = rowView.findViewById(R.id.imageView1);
            rowView.setTag(holder);
        }

        holder = (Holder) rowView.getTag();
        holder.tv.setText(result.get(position).loadLabel(context.getPackageManager()).toString());
        holder.img.setImageDrawable(mDrawables.get(position));

        // Set on every bind, not only when inflating, because a recycled row may now stand for a
        // different position.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animations.scaleView(v.findViewById(R.id.imageView1), 1f, .5f);
                try {
                    PackageManager manager = context.getPackageManager();
                    Intent i = manager.getLaunchIntentForPackage(result.get(position).packageName);
                    // Apps with no launcher entry return null; turning that into the caught
                    // exception means the tap only logs a stack trace.
                    if (i == null) {
                        throw new PackageManager.NameNotFoundException();
                    }
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    context.startActivity(i);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        return rowView;
    }

    public void updateResults(List<ApplicationInfo> packages) {
        result = packages;

        // Keep the icons in step with the new list
        if (packages != null) {
            // Only reached for a non-null list; a null one leaves the previous icons untouched.
            mDrawables = new ArrayList<>();
            for (int i = 0; i < packages.size(); i++) {
                mDrawables.add(i, packages.get(i).loadIcon(context.getPackageManager()));
            }
        }

        //Triggers the list update
        notifyDataSetChanged();
    }

}
