/*
 * Fills a product list row by row: name with an unavailability mark, SKU, price when the user has
 * price rights, inventory with a low-stock color, picture and a favorite star. Tapping the star
 * flips it at once and sends the new state through TaskFavorite; a failed reply flips the star
 * back. Rows reuse convertView, and every row uses the single products_row layout.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asynctasks.TaskFavorite;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.Config;
import helpers.image.AuthImageDownloader;

import java.text.DecimalFormat;
import java.util.List;

import models.ModelProduct;

/**
 * Built on the application-wide context from AuthImageDownloader; the activity is kept only for
 * the favorite request.
 */
public final class ProductArrayAdapterExtension extends ArrayAdapter<ModelProduct>
{
	private Activity mActivity;

	public ProductArrayAdapterExtension(Activity activity, List<ModelProduct> itemsList)
	{
		super(AuthImageDownloader.context, 0, itemsList);

		mActivity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) AuthImageDownloader.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// check if the view already exists
		if (convertView == null)
		{
			// Inflated only when no recycled view is supplied; every later step rebinds each field
			// because a reused row still holds another product's values.
			convertView = inflater.inflate(R.layout.products_row, parent, false);

		}
		// object item based on the position
		final ModelProduct data = getItem(position);

		// if the data is null return nothing
		if (data == null)
		{
			return null;
		}

		TextView tv_header = (TextView) convertView.findViewById(R.id.tv_header);

		TextView tv_sku = (TextView) convertView.findViewById(R.id.tv_sku);

		TextView tv_product_price = (TextView) convertView.findViewById(R.id.tv_product_price);

		TextView tv_product_inventory = (TextView) convertView.findViewById(R.id.tv_product_inventory);

		ImageView iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);

		final ImageView iv_ratestar = (ImageView) convertView.findViewById(R.id.iv_ratestar);

		// The star's tag starts as this Boolean and holds the string "true" or "false" after taps.
		final Boolean favStatus = data.IsFavorite;

		iv_ratestar.setImageResource(favStatus ? R.drawable.rate_star_med_on_holo_light : R.drawable.rate_star_med_off_holo_light);

		iv_ratestar.setTag(favStatus);

		iv_ratestar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Prefixing an empty string turns either tag form into text, so Boolean true and
				// "true" compare alike.
				final String temp = (""+iv_ratestar.getTag());

				if(!temp.isEmpty() && temp.toLowerCase().equals("true"))
				{
					iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
					iv_ratestar.setTag("false");

				}
				else if(!temp.isEmpty() && temp.toLowerCase().equals("false"))
				{
					iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
					iv_ratestar.setTag("true");
				}



				asynctasks.TaskFavorite.AsyncListenerFavorite asyncListener = new asynctasks.TaskFavorite.AsyncListenerFavorite()
				{
					@Override
					public void onComplete(Boolean loadSuccess, Boolean favStatus)
					{
						Log.d("TEAMGRAM", "ProductArrayAdapterExtension - asyncListener - result:" + loadSuccess + " - favStatus:" + favStatus);

						// revert the star when the request failed
						if(!loadSuccess)
						{
							// This favStatus is the callback's own value, not the bound one, and
							// decides which way the star is reverted.
							if (favStatus)
							{
								iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
								iv_ratestar.setTag("false");

							} else
							{
								iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
								iv_ratestar.setTag("true");
							}
						}



					}
				};

				// This sends the toggled tag, the state this tap asked for, so repeated taps on the
				// same bound row follow the star.
				new asynctasks.TaskFavorite(mActivity, asyncListener, data.Id, Boolean.valueOf("" + iv_ratestar.getTag())).execute();
			}
		});



		// The picture key is turned into a product image URL and loaded asynchronously with the
		// product display options.
		String pictureUrl = CommonFunctions.normalizePictureUrl(data.ProfilePictureFileKey, "product");

		ImageLoader.getInstance().displayImage(pictureUrl, iv_picture, MyApplication.getDisplayImageOptionsProduct());

		RelativeLayout rl_listviewRow = (RelativeLayout) convertView.findViewById(R.id.rl_listviewRow);

		// Unavailable products are dimmed to half opacity and get the notavailable label appended
		// to the name.
		if (data.NotAvaliable)
		{
			rl_listviewRow.setAlpha(0.5f);
			tv_header.setText(data.DisplayName + " (" + AuthImageDownloader.context.getString(R.string.product_notavailable) + ")");
		}
		else
		{
			rl_listviewRow.setAlpha(1.0f);
			tv_header.setText(data.DisplayName);
		}


		// Cleared explicitly on null so a reused row does not show a stale SKU.
		if(data.Sku!=null)
		{
			tv_sku.setText(data.Sku);
		}
		else
		{
			tv_sku.setText(null);
		}

		// Price shows only when present and the user has price rights for the "Products" section;
		// it is formatted with the product's currency.
		if (data.Price != null && CommonFunctions.hasSectionPriceRight(AuthImageDownloader.context, "Products"))
		{
			tv_product_price.setVisibility(View.VISIBLE);

			tv_product_price.setText(CommonFunctionsAccounting.getCurrencyFormattedTotal(data.Price, data.CurrencyName));
		}
		else
		{
			tv_product_price.setVisibility(View.GONE);
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AuthImageDownloader.context);
 		Config config = new Config(preferences);

		// Inventory shows only when the domain tracks inventory, the value exists and the product
		// is not flagged NoInventory.
		if (config.DomainInfo().UsesInventory && data.Inventory != null && !data.NoInventory)
		{
			tv_product_inventory.setVisibility(View.VISIBLE);

			// Groups thousands and keeps at most one decimal: 1234.56 becomes "1,234.6", and with
			// unit "kg" the text is "1,234.6 kg".
			DecimalFormat format = new DecimalFormat("#,###.#");
			String output = format.format(data.Inventory);

			tv_product_inventory.setText(data.Unit != null && !data.Unit.isEmpty() ? output + " " + data.Unit : output);

			// A missing threshold becomes 0.0 on the model itself, so zero or negative stock is
			// still marked.
			if (data.CriticalInventory == null)
			{
				data.CriticalInventory = 0.0;
			}

			// At or below the threshold the count is red, otherwise purple; e.g. inventory 5 with
			// threshold 5 is red.
			if (data.Inventory != null && data.Inventory <= data.CriticalInventory)
			{
				tv_product_inventory.setTextColor(Color.parseColor("#ff0000"));
			}
			else
			{
				tv_product_inventory.setTextColor(Color.parseColor("#9c28af"));
			}
		}
		else
		{
			tv_product_inventory.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position)
	{
		// A single view type means any recycled view handed back is a products_row.
		return 0;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}
}
