/*
 * Binds the special issues of an IssueDetailsHolder to grid items. Prices arrive later, in slices
 * of positions, through updatePrice into an array parallel to the issue list. notifyUserPurchase
 * replaces the set of owned edition IDs, and both updates trigger a rebind. onBindViewHolder
 * combines the two to label each price button and routes taps to the ISpecialIssueAdapter
 * listener.
 */
package com.newstand.adapternew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dci.evrorex.retrofit.EvrorexService;
import com.evrorex.nox.R;
import com.newstand.model.IssueDetailsHolder;
import com.newstand.model.Issues;
import com.newstand.model.PurchaseNotifyModel;
import com.newstand.model.SingleIssuePrice;

import java.util.ArrayList;

// One grid item a special issue: owned issues (bought or subscribed) can be read, the others bought
public class HomeSpecialIssuesAdapter extends RecyclerView.Adapter<HomeSpecialIssuesAdapter.ViewHolder> {

    /**
     * Callbacks the host implements; it has to be set through setiSpecialIssueAdapter before any
     * item button is tapped, as the click handlers call it directly.
     */
    public interface ISpecialIssueAdapter {
        void specialIssueReaderActivity(String editionId);

        void specialIssueStartPurchase(boolean isGoogleInAppSupported, Issues issues, String priceWithCurrency,
                                       String ANDLocalPrice, String ANDLocalCurrency);

        void specialIssueDesc(String issueDescTitle, String issueDescValue);
    }

    private final Context context;
    private final ArrayList<Issues> issues;
    /**
     * Indexed like issues; a null slot means that issue's price has not arrived yet.
     */
    private final SingleIssuePrice[] prices;
    /**
     * Edition IDs from both single purchases and subscriptions, matched against
     * Issues.getEditionId.
     */
    private final ArrayList<String> ownedIssues = new ArrayList<>();
    private ISpecialIssueAdapter iSpecialIssueAdapter;

    public HomeSpecialIssuesAdapter(Context context, IssueDetailsHolder issueDetailsHolder) {
        this.context = context;
        this.issues = issueDetailsHolder.getSpecialIssueList();
        // Sized from the list at construction so each position indexes both issues and prices.
        this.prices = new SingleIssuePrice[issues.size()];
    }

    public void setiSpecialIssueAdapter(ISpecialIssueAdapter iSpecialIssueAdapter) {
        this.iSpecialIssueAdapter = iSpecialIssueAdapter;
    }

    /**
     * Fills positions from startPosition up to but not including endPosition, reading newPrices
     * from its start. With 4 and 7, prices[4..6] take newPrices[0..2] and items 4 to 6 rebind.
     */
    public void updatePrice(ArrayList<SingleIssuePrice> newPrices, int startPosition, int endPosition) {
        for (int i = startPosition; i < endPosition; i++) {
            prices[i] = newPrices.get(i - startPosition);
        }
        notifyItemRangeChanged(startPosition, endPosition - startPosition);
    }

    public void notifyUserPurchase(PurchaseNotifyModel purchaseNotifyModel) {
        // Clearing first makes each call a replacement; a null model leaves nothing owned.
        ownedIssues.clear();
        if (purchaseNotifyModel != null) {
            ownedIssues.addAll(purchaseNotifyModel.getSingleIssuePurchase());
            ownedIssues.addAll(purchaseNotifyModel.getSubscribedIssueList());
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_special_issue, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Issues issue = issues.get(position);
        final SingleIssuePrice price = prices[position];
        final boolean owned = ownedIssues.contains(issue.getEditionId());
        holder.name.setText(issue.getEditionName());
        // Cover is a server-relative path appended to the base URL.
        Glide.with(context).load(EvrorexService.baseUrl() + issue.getCover()).into(holder.cover);
        // Owned issues show Read whatever their price; the others show the price text, or an empty
        // label while the price is still missing.
        holder.price.setText(owned ? context.getString(R.string.read) : price == null ? "" : price.getPriceWithCurrency());
        holder.price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // owned and price are captured at bind time, so a tap acts on the state of the
                // last bind; with neither owned nor a price the tap does nothing.
                if (owned) {
                    iSpecialIssueAdapter.specialIssueReaderActivity(issue.getEditionId());
                } else if (price != null) {
                    iSpecialIssueAdapter.specialIssueStartPurchase(price.isGoogleInAppSupported(), issue,
                            price.getPriceWithCurrency(), price.getANDLocalPrice(), price.getANDLocalCurrency());
                }
            }
        });
        holder.description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iSpecialIssueAdapter.specialIssueDesc(issue.getEditionName(), issue.getDescription());
            }
        });
    }

    @Override
    public int getItemCount() {
        return issues.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final Button price;
        final Button description;

        ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.issue_cover);
            name = itemView.findViewById(R.id.issue_name);
            price = itemView.findViewById(R.id.issue_price);
            description = itemView.findViewById(R.id.issue_description);
        }
    }
}
