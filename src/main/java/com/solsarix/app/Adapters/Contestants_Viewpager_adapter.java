/*
 * Supplies a ViewPager with exactly two pages. Page 0 inflates contest_home_scroll_feed and binds
 * nothing to it. Page 1 inflates bottom_view_viewpager_layout and fills its RecyclerView with
 * templateModels through Contestant_bottom_Recycler, laid out as a horizontal row. Each page's
 * root view is also the key object the pager tracks, so instantiateItem adds and returns it and
 * destroyItem removes it.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.util.List;

public class Contestants_Viewpager_adapter extends PagerAdapter {
    List<TemplateModel> templateModels;
    private Context context;
    public Contestants_Viewpager_adapter(Context context, List<TemplateModel> templateModels) {
        this.templateModels=templateModels;
        this.context=context;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The key object is the view that instantiateItem returned, so a page matches only its own
        // view.
        return view.equals(o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, int position) {
        View view;
        if (position==0){
            view= LayoutInflater.from(container.getContext()).inflate(R.layout.contest_home_scroll_feed,container,false);

        }
        else {
            view= LayoutInflater.from(container.getContext()).inflate(R.layout.bottom_view_viewpager_layout,container,false);

            RecyclerView recyclerView=view.findViewById(R.id.viewpager);
            Contestant_bottom_Recycler  contestant_bottom_recycler=new Contestant_bottom_Recycler(templateModels,container.getContext());
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(container.getContext(), RecyclerView.HORIZONTAL,false);
            recyclerView.setLayoutManager(linearLayoutManager);
            // These padding values are raw pixels, not dp, so the visible inset changes with
            // screen density.
            recyclerView.setPadding(130,0,130,0);
            recyclerView.setAdapter(contestant_bottom_recycler);


        }


        // inflate was called with attachToRoot false, so the page must be added here or it would
        // never appear.
        container.addView(view);
        return view;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The count stays at two whatever templateModels holds; an empty list still gives page 1,
        // with an empty row.
        return 2;
    }



}
