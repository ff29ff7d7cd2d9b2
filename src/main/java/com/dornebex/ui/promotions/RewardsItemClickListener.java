/*
 * Opens a reward code only when three things hold: the list shows instant reward codes, the
 * position is inside rewardCodes, and that code reports isRedeemable. Any other tap is ignored. It
 * reads RewardCodesFragment's package-private fields and calls its openRewardCode with the
 * position.
 */
package com.dornebex.ui.promotions;

import android.view.View;
import android.widget.AdapterView;

import com.dornebex.models.CodeRewardModel;
import com.dornebex.utils.CategoryType;

class RewardsItemClickListener implements AdapterView.OnItemClickListener
{

    final RewardCodesFragment host;

    RewardsItemClickListener(RewardCodesFragment host)
    {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3)
    {
        if(position < host.rewardCodes.size() && host.categoryType == CategoryType.INSTANT_REWARD_CODES) {
            CodeRewardModel codeRewardModel = host.rewardCodes.get(position);
            if(codeRewardModel.isRedeemable()) {
                host.openRewardCode(position);
            }
        }
    }
}
