/*
 * RecyclerView adapter for a fixed list of video-shooting tips with no backing data. getItemCount
 * reports 11 rows, and onBindViewHolder chooses each row's heading and body text from its
 * position. Row 0 hides its card, so the visible tips are numbered 1 to 10, and the photo view is
 * hidden in every row.
 */
package com.solsarix.app.DoAndDonts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.R;

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder>
{

  private Context mContext;


  public ItemsAdapter(Context context)
  {

    mContext = context;

  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // attachToRoot is false because RecyclerView adds the row itself; passing parent still gives
    // the card its layout params.
    View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_items, parent, false);
    return new ViewHolder(layoutView);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position)
  {

    // Row 0 keeps its view but hides the card; its texts are still set by the final else, which
    // writes "0. Share Link" into the hidden card.
    if (position == 0){

      holder.imageViewItemPhoto.setVisibility(View.GONE);
      holder.cardViewItemCard.setVisibility(View.GONE);
    }
    else{

      holder.imageViewItemPhoto.setVisibility(View.GONE);
      // Holders are recycled, so the card has to be made visible again here after the holder was
      // last used for row 0.
      holder.cardViewItemCard.setVisibility(View.VISIBLE);
    }
    // Each heading is the position, a dot and the title; for example, position 3 gives "3. Keep
    // Distance".
    if (position == 1)
    {

      holder.textViewHeading.setText(position+". Shoot with Back Camera");
      holder.sub_text.setText("Back camera of most of the phones are better and focus better than the front camera.");

    }
    else if (position == 2)
    {
      holder.textViewHeading.setText(position+". Let Someone Else Shoot");
      holder.sub_text.setText("Best videos are shot by someone else. The recording comes out better and it also gives you a chance to focus fully on the challenge at hand.");

    }
    else if (position == 3)
    {
      holder.textViewHeading.setText(position+". Keep Distance");
      holder.sub_text.setText("Maintain enough distance between camera and yourself. Videos come better if shot at some distance.");

    }
    else if (position == 4)
    {
      holder.textViewHeading.setText(position+". Brief Introduction");
      holder.sub_text.setText("It’s a good practice to have a brief 5 second introduction of yourself and what you are planning to do.");

    }
    else if (position == 5)
    {
      holder.textViewHeading.setText(position+". Good to Talk");
      holder.sub_text.setText("As much as possible try to speak during the recording, keeps the viewer interested and also makes you explain what you are doing.");

    }
    else if (position == 6)
    {
      holder.textViewHeading.setText(position+". Keep It Funny");
      holder.sub_text.setText("Apart from just completing the challenge, try to keep the video funny. Viewers find videos that are funny more interesting.");

    }
    else if (position == 7)
    {
      holder.textViewHeading.setText(position+". Keep it Still");
      holder.sub_text.setText("Don't move your phone when you're shooting, it makes the video appear blurred.");

    }
    else if (position == 8)
    {
      holder.textViewHeading.setText(position+". Be Ready");
      holder.sub_text.setText("Before the actual shoot begins, be ready with all the utilities and things you need to perform the challenge.");

    }
    else if (position == 9)
    {
      holder.textViewHeading.setText(position+". Avoid Part Video");
      holder.sub_text.setText("Don't cut your face or body parts from video while you are performing the task.");

    }else {

      // Reached for position 10, shown as "10. Share Link", and for the hidden row 0.
      holder.textViewHeading.setText(position+". Share Link");
      holder.sub_text.setText("Don’t forget to share the link of your Shots video with friends and others, so as to get as many votes as possible.");

    }


  }

  @Override
  public int getItemCount()
  {
    // Must stay one more than the number of tips because row 0 is the hidden one; adding a tip
    // means raising this and adding a branch before the final else.
    return 11;
  }

  public class ViewHolder extends RecyclerView.ViewHolder
  {



    TextView textViewHeading,sub_text;
    ImageView imageViewItemPhoto;
    CardView cardViewItemCard;


    /**
     * Looks up the four views once per inflated row, so binding does not search the view tree
     * again.
     */
    public ViewHolder(View itemView)
    {
      super(itemView);

       sub_text=(TextView)itemView.findViewById(R.id.sub_text);
      textViewHeading=(TextView)itemView.findViewById(R.id.textViewHeading);
      imageViewItemPhoto=(ImageView) itemView.findViewById(R.id.imageViewItemPhoto);
      cardViewItemCard=(CardView)itemView.findViewById(R.id.cardViewItemCard);


    }
  }
}
