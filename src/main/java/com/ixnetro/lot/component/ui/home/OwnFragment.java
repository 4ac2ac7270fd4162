/*
 * Builds the account page: a header with avatar, nickname, role label, balance and level progress
 * sits above a three-column grid of square tiles. loadSquares fills the grid from the server, or
 * from the bundled own_squares.list asset on failure, and rebinds the header from the user held by
 * AccountProvider. loadUserInfo fetches a fresh profile, stores it in AccountProvider and rebinds.
 * Pages that need an account go through startPageOrLogin, and login screens use request code 2 so
 * that onActivityResult reloads the tiles.
 */
package com.ixnetro.lot.component.ui.home;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.model.ChatAccountModel;
import com.ixnetro.base.model.UserModel;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.BaseFragment;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.dialog.LoadingDialog;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.SquareAdapter;
import com.ixnetro.lot.comparator.SquareComparator;
import com.ixnetro.lot.component.ui.activity.LoginActivity2;
import com.ixnetro.lot.component.ui.activity.PersonInfoActivity;
import com.ixnetro.lot.component.ui.activity.RechargeIndexActivity2;
import com.ixnetro.lot.component.ui.activity.SettingActivity;
import com.ixnetro.lot.component.ui.activity.WithdrawActivity;
import com.ixnetro.lot.model.SquareItemModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.AssetReader;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.view.CustomNumProgressBar;
import com.google.gson.reflect.TypeToken;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OwnFragment extends BaseFragment {

    private ImageView headerImage;
    private CustomNumProgressBar levelProgress;
    private TextView nickText;
    private TextView agentText;
    private TextView balanceText;
    private TextView levelNowText;
    private TextView levelNextText;
    /**
     * Grid adapter; the header view is added as its header row, so the header scrolls with the
     * tiles.
     */
    private SquareAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ownv33;
    }

    @Override
    protected void initViews(View root) {
        // Inflated against root only for layout params and not attached, because it is added to
        // the adapter as a header below.
        final View header = LayoutInflater.from(activity).inflate(R.layout.own_header, (ViewGroup) root, false);
        headerImage = header.findViewById(R.id.imv_header_photo);
        nickText = header.findViewById(R.id.tv_header_nick);
        agentText = header.findViewById(R.id.tv_header_agent);
        balanceText = header.findViewById(R.id.tv_header_balance);
        levelNowText = header.findViewById(R.id.tv_level_now);
        levelNextText = header.findViewById(R.id.tv_level_next);
        levelProgress = header.findViewById(R.id.hpb_level);


        adapter = new SquareAdapter(null);
        // Tiles that need a login open the login screen with the same request code 2 that
        // onActivityResult reacts to.
        adapter.setOnLoginRequiredListener(() -> startActivityForResult(new Intent(getContext(), LoginActivity2.class), 2));
        RecyclerView rcyMenu = root.findViewById(R.id.rcv_carousel);
        rcyMenu.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rcyMenu.setHasFixedSize(true);
        rcyMenu.setNestedScrollingEnabled(false);
        rcyMenu.setAdapter(adapter);
        adapter.addHeaderView(header);
        // Profile, recharge, withdraw and settings open only when logged in; otherwise the login
        // screen opens instead.
        headerImage.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                startPageOrLogin(new Intent(activity, PersonInfoActivity.class));
            }
        });
        header.findViewById(R.id.imv_recharge_flag).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                startPageOrLogin(new Intent(activity, RechargeIndexActivity2.class));
            }
        });
        header.findViewById(R.id.tv_recharge).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                startPageOrLogin(new Intent(activity, RechargeIndexActivity2.class));
            }
        });
        header.findViewById(R.id.imv_withdraw_flag).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                startPageOrLogin(new Intent(activity, WithdrawActivity.class));
            }
        });
        header.findViewById(R.id.tv_withdraw).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                startPageOrLogin(new Intent(activity, WithdrawActivity.class));
            }
        });
        header.findViewById(R.id.imv_header_set).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                startPageOrLogin(new Intent(activity, SettingActivity.class));
            }
        });
        header.findViewById(R.id.container_balance_reload).setOnClickListener(v -> {
            // Spins the refresh icon once over 1200 ms while the profile reloads; the spin is not
            // tied to the request finishing.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                    header.findViewById(R.id.imv_balance_refresh),
                    "rotation",
                    0f, 360f
            );
            objectAnimator.setInterpolator(new LinearInterpolator(getContext(), null));
            objectAnimator.setDuration(1200).start();
            loadUserInfo();
        });
    }

    private void startPageOrLogin(Intent intent) {
        // Logged-in users get the page through the activity with no result expected. Other users
        // get the login screen through this fragment, so onActivityResult receives code 2.
        if (AccountProvider.getInstance().isLoggedIn()) {
            activity.startActivity(intent);
        } else {
            startActivityForResult(new Intent(getContext(), LoginActivity2.class), 2);
        }
    }

    @Override
    protected void loadData(@Nullable Bundle savedInstanceState) {
        // The first load fills only the tiles; the profile is fetched when the page becomes
        // visible or when the balance is reloaded.
        loadSquares();
    }

    /**
     * Refreshes only once views exist (viewCreated), because both loads write into header views set
     * up in initViews.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogFacade.logDebug("OwnFragment setUserVisibleHint...");
        if (isVisibleToUser && viewCreated) {
            LogFacade.logDebug("OwnFragment setUserVisibleHint true...");
            loadUserInfo();
            loadSquares();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the login request from startPageOrLogin and the tiles. resultCode is not
        // checked, so a cancelled login also reloads.
        if (requestCode == 2) {
            loadSquares();
        }
    }

    @Override
    public void toggleLoading(String msg) {
        // Toggles rather than shows: an existing dialog is dismissed and cleared; otherwise a new
        // one is shown with msg. A second call therefore hides the first dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        } else {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setMessage(msg);
            loadingDialog.setDialogOptions(true, false).show();
        }
    }

    private void loadSquares() {
        // The dialog opened here is closed by dismissLoading in both callbacks.
        toggleLoading(getString(R.string.loading_show));
        LotteryApi.getInstance()
                .getSquareItems()
                .delay(300L, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.ioMain())
                .subscribe(new BaseObserver<List<SquareItemModel>>() {
                    @Override
                    protected void onSuccess(long systemTime, List<SquareItemModel> data) {
                        dismissLoading();
                        // The header uses the user already stored in AccountProvider, which
                        // loadUserInfo keeps current.
                        bindUser(AccountProvider.getInstance().getUser());
                        adapter.setNewData(data);
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        dismissLoading();
                        // A failed request falls back to the bundled tile list.
                        loadCachedSquares();
                    }
                });
    }

    private void loadUserInfo() {
        // The profile result reaches the callbacks 500 ms after it arrives.
        LotteryApi.getInstance().getUserProfile().delay(500L, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.ioMain())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<UserModel>() {
                    @Override
                    protected void onSuccess(long systemTime, UserModel data) {
                        AccountProvider.getInstance().setUserInfo(data);
                        bindUser(data);
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        // A failure only shows msg; the header keeps its previous values.
                        ToastUtils.show(msg);
                    }
                });
    }

    private void loadCachedSquares() {
        // Parses the asset as a JSON list and sorts it with SquareComparator. Any exception, such
        // as an unreadable asset or a null list, is printed and the grid is left as it was.
        try {
            List<SquareItemModel> squareItemModels = JsonUtils.fromJson(
                    AssetReader.readAsset(activity, "own_squares.list"),
                    new TypeToken<List<SquareItemModel>>() {
                    }.getType()
            );
            Collections.sort(squareItemModels, new SquareComparator());
            adapter.setNewData(squareItemModels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindUser(UserModel user) {
        if (user != null) {
            // The balance is truncated to two decimals after the yen sign and two spaces: 12.349
            // shows 12.34 and 5 shows 5.00.
            final DecimalFormat format = new DecimalFormat("##0.00");
            format.setRoundingMode(RoundingMode.DOWN);
            balanceText.setText("¥  ".concat(format.format(user.balance)));
            nickText.setText(user.account);
            // For levelId 3, the labels read V3 for the current level and V4 for the next.
            levelNowText.setText("V".concat(String.valueOf(user.levelId)));
            levelNextText.setText("V".concat(String.valueOf(user.levelId + 1)));
            // Progress comes from AccountProvider's user, not from the argument; the fraction is
            // multiplied by 100 and truncated, so 0.456 gives 45.
            levelProgress.setMyProgress((int) (AccountProvider.getInstance().getUser().progress * 100.0));
            ChatAccountModel account = ChatManager.getInstance().account;
            try {
                // A chat account with a type above 0 shows its identity. Otherwise role 1 shows
                // the agent label and any other role shows the member label.
                if (account != null && account.type > 0) {
                    agentText.setText(account.identity);
                } else {
                    agentText.setText(user.role == 1 ? "代理" : "会员");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String avatar = null;
            // When key_show_chat_room is set, the chat account's headImg is used, which is null
            // when there is no chat account; otherwise the user's avatar is used.
            if (SpUtils.getBoolean("key_show_chat_room", false)) {
                if (account != null) {
                    avatar = account.headImg;
                }
            } else {
                avatar = user.avatar;
            }
            // The avatar is not stored in the disk cache; default_avatar is shown while loading
            // and when the load fails.
            Glide.with(headerImage).load(avatar)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar))
                    .into(headerImage);
        }
    }

}
