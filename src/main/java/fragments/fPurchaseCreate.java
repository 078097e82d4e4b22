package fragments;

import androidx.fragment.app.Fragment;

import asynctasks.TaskPurchaseEdit;

import java.util.ArrayList;
import java.util.List;

import models.ModelCustomFieldDataEditVo;
import models.ModelOrderAddProduct;
import models.ModelPostNoteResult;
import models.ModelRelationChips;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

import org.joda.time.DateTime;

/**
 * New purchase: the fProposalCreate form with the purchase arguments of the list
 * ("jsonPurchaseCustomFields", "jsonPurchaseTemplates"), saved with TaskPurchaseEdit and id 0,
 * dated today.
 */
public class fPurchaseCreate extends fProposalCreate {

    public fPurchaseCreate() {
        salesType = "Purchase";
    }

    @Override
    protected Fragment newDetail() {
        return new fPurchaseDetail();
    }

    @Override
    protected void save(int templateId, String customerId, String subject, List<ModelCustomFieldDataEditVo> customFieldDatas) {
        new TaskPurchaseEdit(new TaskPurchaseEdit.AsyncListenerPurchaseEdit() {
            @Override
            public void onComplete(ModelPostNoteResult purchaseEdit) {
                onSaved(purchaseEdit);
            }
        }, getActivity(), 0, 0, templateId, customerId, "", subject, DateTime.now().toString("yyyy-M-d"), "",
                0.0, 0, 0, 0, null, config.DomainCurrency(), "", "", "", "", "",
                new ArrayList<ModelRelationChips>(), relatedOppId, "", new ArrayList<ModelOrderAddProduct>(), 0, "",
                new ModelSecurityRights(), new ModelSecurityRights(), false, new ModelSecurityRightsOwner(), customFieldDatas, 0, null).execute();
    }
}
