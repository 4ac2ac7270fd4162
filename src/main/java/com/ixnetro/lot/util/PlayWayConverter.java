/*
 * Turns server play-way models into the models used for display. The list convert builds one
 * PlayWayTypeModel per group, in input order, and turns each play entry into a SubPlayWayTypeModel
 * through the toSubPlayWayModel overloads. The two single-model convert methods copy the
 * descriptive text fields and a SubPlayWayTypeModel copy into a new PlayWayModel. They do not copy
 * the source's layout list: they write lotteryClassName onto every layout entry and then share
 * that list. So the source model changes too, and later edits to the layout show up in both
 * places.
 */
package com.ixnetro.lot.util;

import com.ixnetro.lot.model.CommonPlayWayModel;
import com.ixnetro.lot.model.DefaultPlayWayModel;
import com.ixnetro.lot.model.PlayWayLayoutModel;
import com.ixnetro.lot.model.PlayWayModel;
import com.ixnetro.lot.model.PlayWayMoreModel;
import com.ixnetro.lot.model.PlayWayTypeModel;
import com.ixnetro.lot.model.SubPlayWayTypeModel;

import java.util.ArrayList;
import java.util.List;

public class PlayWayConverter {

    /**
     * Copies the same twelve fields from either a DefaultPlayWayModel or a PlayWayMoreModel. Any
     * other type, including null, returns null. Keep these field lists in step with the
     * SubPlayWayTypeModel overload below.
     */
    private static <T> SubPlayWayTypeModel toSubPlayWayModel(T playWayModel) {
        // Created before the type check, so for an unrecognised type it is discarded and null
        // comes back instead.
        SubPlayWayTypeModel subPlayWayTypeModel = new SubPlayWayTypeModel();
        if (playWayModel instanceof DefaultPlayWayModel) {
            subPlayWayTypeModel.enabled = ((DefaultPlayWayModel) playWayModel).enabled;
            subPlayWayTypeModel.groupId = ((DefaultPlayWayModel) playWayModel).groupId;
            subPlayWayTypeModel.lotteryId = ((DefaultPlayWayModel) playWayModel).lotteryId;
            subPlayWayTypeModel.maxPrize = ((DefaultPlayWayModel) playWayModel).maxPrize;
            subPlayWayTypeModel.maxSel = ((DefaultPlayWayModel) playWayModel).maxSel;
            subPlayWayTypeModel.minPrize = ((DefaultPlayWayModel) playWayModel).minPrize;
            subPlayWayTypeModel.lotteryClassName = ((DefaultPlayWayModel) playWayModel).lotteryClassName;
            subPlayWayTypeModel.minSel = ((DefaultPlayWayModel) playWayModel).minSel;
            subPlayWayTypeModel.name = ((DefaultPlayWayModel) playWayModel).name;
            subPlayWayTypeModel.playId = ((DefaultPlayWayModel) playWayModel).playId;
            subPlayWayTypeModel.shortcut = ((DefaultPlayWayModel) playWayModel).shortcut;
            subPlayWayTypeModel.sort = ((DefaultPlayWayModel) playWayModel).sort;
            return subPlayWayTypeModel;
        } else if (playWayModel instanceof PlayWayMoreModel) {
            subPlayWayTypeModel.enabled = ((PlayWayMoreModel) playWayModel).enabled;
            subPlayWayTypeModel.groupId = ((PlayWayMoreModel) playWayModel).groupId;
            subPlayWayTypeModel.lotteryId = ((PlayWayMoreModel) playWayModel).lotteryId;
            subPlayWayTypeModel.maxPrize = ((PlayWayMoreModel) playWayModel).maxPrize;
            subPlayWayTypeModel.maxSel = ((PlayWayMoreModel) playWayModel).maxSel;
            subPlayWayTypeModel.minPrize = ((PlayWayMoreModel) playWayModel).minPrize;
            subPlayWayTypeModel.lotteryClassName = ((PlayWayMoreModel) playWayModel).lotteryClassName;
            subPlayWayTypeModel.minSel = ((PlayWayMoreModel) playWayModel).minSel;
            subPlayWayTypeModel.name = ((PlayWayMoreModel) playWayModel).name;
            subPlayWayTypeModel.playId = ((PlayWayMoreModel) playWayModel).playId;
            subPlayWayTypeModel.shortcut = ((PlayWayMoreModel) playWayModel).shortcut;
            subPlayWayTypeModel.sort = ((PlayWayMoreModel) playWayModel).sort;
            return subPlayWayTypeModel;
        } else {
            return null;
        }
    }
    /**
     * A field-by-field copy, so the returned model can be changed without touching the source; a
     * null argument throws NullPointerException on the first field read.
     */
    private static SubPlayWayTypeModel toSubPlayWayModel(SubPlayWayTypeModel playWayModel) {
        SubPlayWayTypeModel subPlayWayTypeModel = new SubPlayWayTypeModel();
        subPlayWayTypeModel.enabled = playWayModel.enabled;
        subPlayWayTypeModel.groupId = playWayModel.groupId;
        subPlayWayTypeModel.lotteryId = playWayModel.lotteryId;
        subPlayWayTypeModel.maxPrize = playWayModel.maxPrize;
        subPlayWayTypeModel.maxSel = playWayModel.maxSel;
        subPlayWayTypeModel.minPrize = playWayModel.minPrize;
        subPlayWayTypeModel.lotteryClassName = playWayModel.lotteryClassName;
        subPlayWayTypeModel.minSel = playWayModel.minSel;
        subPlayWayTypeModel.name = playWayModel.name;
        subPlayWayTypeModel.playId = playWayModel.playId;
        subPlayWayTypeModel.shortcut = playWayModel.shortcut;
        subPlayWayTypeModel.sort = playWayModel.sort;
        return subPlayWayTypeModel;
    }

    /**
     * Null rawData, or a null playWayData in any group, throws NullPointerException; an empty
     * rawData gives an empty list.
     */
    public static ArrayList<PlayWayTypeModel> convert(List<CommonPlayWayModel> rawData) {
        ArrayList<PlayWayTypeModel> playWayTypeModels = new ArrayList<>();
        for (int i = 0; i < rawData.size(); i++) {
            List<SubPlayWayTypeModel> subPlayWayModels = new ArrayList<>();
            // Only groupId, lotteryId and name are taken from the group, and the play entries are
            // converted one by one below.
            PlayWayTypeModel playWayTypeModel = new PlayWayTypeModel();
            playWayTypeModel.groupId = rawData.get(i).groupId;
            playWayTypeModel.lotteryId = rawData.get(i).lotteryId;
            playWayTypeModel.name = rawData.get(i).name;
            for (int j = 0; j < rawData.get(i).playWayData.size(); j++) {
                // The overload is chosen at compile time from the static element type of
                // playWayData. If the generic one is used, unrecognised elements add null entries
                // to the list rather than being skipped.
                subPlayWayModels.add(toSubPlayWayModel(rawData.get(i).playWayData.get(j)));
            }
            // Each group gets its own new list, so groups never share play entries.
            playWayTypeModel.playWayData = subPlayWayModels;
            playWayTypeModels.add(playWayTypeModel);
        }
        return playWayTypeModels;
    }
    /**
     * Changes the given entries in place rather than copying them; a null layout throws
     * NullPointerException.
     */
    private static void setLotteryClassName(List<PlayWayLayoutModel> layout, String lotteryClassName) {
        for (int i = 0; i < layout.size(); i++) {
            layout.get(i).lotteryClassName = lotteryClassName;
        }
    }

    /**
     * The source must be non-null, and so must its layout list, which setLotteryClassName walks.
     */
    public static PlayWayModel convert(DefaultPlayWayModel defaultPlayWayModel) {
        PlayWayModel playWayModel = new PlayWayModel();

        playWayModel.lotteryMethodName = defaultPlayWayModel.lotteryMethodName;
        playWayModel.lotteryClassName = defaultPlayWayModel.lotteryClassName;
        playWayModel.info = defaultPlayWayModel.info;
        playWayModel.lotterySpareMethodName = defaultPlayWayModel.lotterySpareMethodName;
        playWayModel.example = defaultPlayWayModel.example;
        playWayModel.simpleInfo = defaultPlayWayModel.simpleInfo;
        // The copy holds the twelve selection and prize fields separately from the text fields
        // copied above.
        playWayModel.subPlayWayModel = toSubPlayWayModel(defaultPlayWayModel);

        // After this call every layout entry carries the same lotteryClassName as the play way,
        // for example all entries of one play share one class name.
        setLotteryClassName(defaultPlayWayModel.layout, defaultPlayWayModel.lotteryClassName);
        // The same list object is assigned, so the PlayWayModel and defaultPlayWayModel share the
        // entries that were just updated.
        playWayModel.layout = defaultPlayWayModel.layout;
        return playWayModel;
    }
    /**
     * Mirrors the DefaultPlayWayModel version field for field; any field added to one should be
     * added to the other.
     */
    public static PlayWayModel convert(PlayWayMoreModel playWayMoreModel) {
        PlayWayModel playWayModel = new PlayWayModel();

        playWayModel.lotteryMethodName = playWayMoreModel.lotteryMethodName;
        playWayModel.lotteryClassName = playWayMoreModel.lotteryClassName;
        playWayModel.info = playWayMoreModel.info;
        playWayModel.lotterySpareMethodName = playWayMoreModel.lotterySpareMethodName;
        playWayModel.example = playWayMoreModel.example;
        playWayModel.simpleInfo = playWayMoreModel.simpleInfo;
        playWayModel.subPlayWayModel = toSubPlayWayModel(playWayMoreModel);

        // As above, layout entries are changed in place and then shared by the returned model and
        // playWayMoreModel.
        setLotteryClassName(playWayMoreModel.layout, playWayMoreModel.lotteryClassName);
        playWayModel.layout = playWayMoreModel.layout;
        return playWayModel;
    }
}
