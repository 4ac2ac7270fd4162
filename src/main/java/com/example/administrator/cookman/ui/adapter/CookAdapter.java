/*
 * Shows recipes in a list built on BaseListAdapter. setData and addData hand lists to its setItems
 * and addItems. Each row holder binds one CookDetail into the item_cook layout. It hides the
 * picture when there is no thumbnail, and otherwise loads it with ImageLoader.
 */
package com.example.administrator.cookman.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.cookman.R;
import com.example.administrator.cookman.model.entity.CookEntity.CookDetail;
import com.example.administrator.cookman.util.ImageLoader;

import java.util.ArrayList;

/**
 * Recipe rows: picture, name, ingredients and method.
 */
public class CookAdapter extends BaseListAdapter<CookDetail> {
    private Context context;

    public CookAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<CookDetail> cooks) {
        setItems(cooks);
    }

    public void addData(ArrayList<CookDetail> cooks) {
        addItems(cooks);
    }

    /**
     * Each new row gets a holder built from item_cook in the adapter's context.
     */
    @Override
    public BaseViewHolder2<CookDetail> createItemViewHolder(ViewGroup parent) {
        return new CookViewHolder(context, parent);
    }

    class CookViewHolder extends BaseViewHolder2<CookDetail> {

        CookViewHolder(Context context, ViewGroup container) {
            super(context, container, R.layout.item_cook);
        }

        @Override
        public void bind(CookDetail cook) {
            // The row's views are looked up again on every bind.
            ImageView image = itemView.findViewById(R.id.img_cook);
            TextView nameText = itemView.findViewById(R.id.text_cook_name);
            TextView ingredientsText = itemView.findViewById(R.id.text_cook_ingredients);
            TextView methodText = itemView.findViewById(R.id.text_cook_method);
            // TextUtils.isEmpty treats null and "" alike, and both hide the picture.
            if (TextUtils.isEmpty(cook.getThumbnail())) {
                image.setVisibility(View.GONE);
            } else {
                // Visibility is set both ways, so a row reused after a recipe without a picture
                // shows its image again.
                image.setVisibility(View.VISIBLE);
                // A new ImageLoader per bind, targeting this row's ImageView.
                new ImageLoader().with(image).load(cook.getThumbnail());
            }
            nameText.setText(cook.getName());
            ingredientsText.setText(cook.getIngredients());
            methodText.setText(cook.getMethod());
        }
    }
}
