/*
 * Gathers, in one object, fields for many kinds of results: one field per result kind, with many
 * of them followed by count and total-count integers. No code here links the fields, so object
 * fields stay null and ints stay 0 unless something sets them, and a count of 0 alone does not
 * show whether a list was returned. Several fields share a type, so the field name, not the type,
 * tells which result is held. The two constructors set only a result text, or an HTTP code with a
 * lockout flag.
 */
package models;

import java.util.List;

public class ModelResult {

	/**
	 * companies, companiesTotalCount and companiesCount form a group, and the same pattern repeats
	 * for contacts, leads, products and other lists below; no code here keeps the counts in step
	 * with the list.
	 */
	public ModelCompanies companies;
	public int companiesTotalCount;
	public int companiesCount;
	public ModelCompany companydetail;
	public ModelEditCompany companyeditdetail;
	public ModelContactsOfCompany contactsOfCompany;
	public int contactsOfCompanyCount;
	public int contactsOfCompanyCountTotalCount;
	public ModelCustomApplicationArchive customAppArchive;
	public ModelUpdateStatus customAppStatusChange;
	public ModelDepartmentList departmentlist;
	public ModelCreateCompanyResult createCompanyResult;
	public ModelCompanyMails companyMails;
	public ModelContacts contacts;
	public int contactsTotalCount;
	public int contactsCount;
	public ModelContact contactdetail;
	public ModelEditContact contacteditdetail;
	public ModelPrimaryContactList primaryContactList;
	public ModelCreateContactResult createContactResult;
	/**
	 * Shares ModelCreateContactResult with createContactResult, so the field that is non-null is
	 * what tells a create result from an edit result.
	 */
	public ModelCreateContactResult editContactResult;
	public ModelContactMails contactMails;
	public ModelCreateLeadResult createLeadResult;
	public ModelLeads leads;
	public int leadsTotalCount;
	public int leadsCount;
	public ModelLead leaddetail;
	public ModelLeadMails leadMails;
	public ModelLeadConvert convertLead;
	public ModelLeadConvertPost convertLeadPost;
	public ModelPurchaseGet convertToPurchase;
	public ModelOrderChartData orderChartData;
	/**
	 * ModelPostNoteResult is reused for many edit, delete-attachment and note results below; each
	 * field's name says which result it holds.
	 */
	public ModelPostNoteResult orderEdit;
	public ModelOrderMails orderMails;
	public ModelProducts products;
	public int productsTotalCount;
	public int productsCount;
	public ModelProduct productdetail;
	public ModelEditProduct producteditdetail;
	public ModelCreateProductResult createProductResult;
	public ModelNewsFeed newsfeed;
	/**
	 * Defaults to 0 when not set, so an id of 0 cannot be told apart from an absent one.
	 */
	public int currentIndividualId;
	/**
	 * Set by the three-string constructor from its ValidMessage argument.
	 */
	public String resulttext;
	public int accountingsTotalCount;
	public int accountingsCount;
	public ModelAccountingIndex accountings;
	public ModelPostNoteResult accountingEditPost;
	public ModelPostNoteResult accountingDeleteAttachment;
	public ModelAccountingCreateEditGet accountingCreateGet;
	/**
	 * Same type as accountingCreateGet; only the field name separates the create result from the
	 * edit result.
	 */
	public ModelAccountingCreateEditGet accountingEditGet;
	public ModelAccountingDetail accountingDetail;
	public ModelAccountingDashboardData accountingDashboardData;
	public ModelAccountingOfEntity accountingOfEntity;
	public int accountingOfEntityCount;
	public int accountingOfEntityTotalCount;
	public ModelScheduledRequestsMetadata scheduledRequestsMetadata;
	/**
	 * A plain List that is null when not set, rather than empty.
	 */
	public List<ModelStatusLog> statusLog;
	public ModelTasks tasks;
	public int tasksTotalCount;
	public int tasksCount;
	public ModelPostNoteResult taskTaskEdit;
	public ModelTaskStatusChange taskStatusChange;
	public ModelTaskUpdateProgress taskUpdateProgress;
	public ModelTaskDelete taskDelete;
	public ModelOwnIndividualList ownindividual;
	public ModelSearchResults searchResults;
	public ModelOpportunities opportunities;
	public int opportunitiesTotalCount;
	public int opportunitiesCount;
	public ModelOpportunity opportunitydetail;
	public ModelOpportunityMails opportunityMails;
	public ModelOpportunityPipe opportunityPipes;
	public ModelOpportunityEditGet opportunityEditGet;
	public ModelUpdateStatus opportunityUpdateStatus;
	public ModelPostNoteResult opportunityEdit;
	public ModelInventoryOfEntity inventoryOfEntity;
	public int inventoryOfEntityCount;
	public int inventoryOfEntityCountTotalCount;
	public ModelProposals proposals;
	public int proposalsTotalCount;
	public int proposalsCount;
	public ModelUpdateStatus proposalUpdateStatus;
	public ModelProposalDelete proposalDelete;
	public ModelPostNoteResult proposalEdit;
	public ModelProposalGet proposalGet;
	public ModelProposalMails proposalMails;
	public ModelProposalPipe proposalPipes;
	public ModelProposalGetSyncDataOpp proposalGetSyncDataOpp;
	public ModelProposalSyncWithOpp proposalSyncWithOpp;
	public ModelOrders orders;
	public int ordersTotalCount;
	public int ordersCount;
	/**
	 * ModelUpdateStatus is shared by the custom-app, opportunity, proposal, order and purchase
	 * status results.
	 */
	public ModelUpdateStatus orderUpdateStatus;
	public ModelOrderDelete orderDelete;
	public ModelOrderGet orderGet;
	public ModelOrderEditGet orderEditGet;
	public ModelOrderPipe orderPipes;
	public ModelNoteAttachmentList attachments;
	public int attachmentsTotalCount;
	public int attachmentsCount;
	public ModelNoteAttachmentListOfAnEntity attachmentsOfEntity;
	public int attachmentsOfEntityTotalCount;
	public int attachmentsOfEntityCount;
	public ModelPostNoteResult postNoteResult;
	public ModelPostAttachments postAttachments;
	public ModelLike likeResult;
	public ModelLikers likeCommentWhoResult;
	public ModelLikeComment likeCommentResult;
	public ModelPostDeveloperLogs postDeveloperLogs;
	public ModelAppVersionCheck appVersionCheck;
	public ModelOpportunitiesOfEntity opportunitiesOfEntity;
	public int opportunitiesOfEntityCount;
	public int opportunitiesOfEntityCountTotalCount;
	public ModelUserStats userstats;
	public ModelAnalyseImage analyseImage;
	public ModelLeadDelete leadDelete;
	public ModelGamificationGames gamification_games;
	public ModelGamificationBadges gamification_badges;
	public ModelInventoryDelete inventoryDelete;
	public ModelNote note;
	public int noteTotalCount;
	public int noteCount;
	public ModelUpdateStatusLead leadStatusChange;
	public ModelApproveStatus updateApprovalStatus;
	public ModelCustomApplicationPipe customApplicationPipes;
	public ModelDocumentsOfApp customApplicationDocuments;
	public int customApplicationDocumentsTotalCount;
	public int customApplicationDocumentsCount;
	public ModelApplicationsOfEntity customApplicationDocumentsOfEntity;
	public int customApplicationDocumentsOfEntityTotalCount;
	public int customApplicationDocumentsOfEntityCount;
	public ModelDocumentOfApp customApplication_document;
	public ModelCustomAppDocNames customApplicationDocNames;
	public int customApplicationDocNamesTotalCount;
	public int customApplicationDocNamesCount;
	public ModelSaveDocumentResult saveDocumentResult;
	public ModelTaskPipe taskPipes;
	public ModelTaskEditGet taskEditGet;
	public ModelTaskGet taskGet;
	public ModelTaskSetColor taskSetColor;
	public ModelTaskComplete taskComplete;
	public ModelPurchases purchases;
	public int purchasesTotalCount;
	public int purchasesCount;
	public ModelUpdateStatus purchaseUpdateStatus;
	/**
	 * Uses ModelOrderMails, the same type as orderMails.
	 */
	public ModelOrderMails purchaseMails;
	/**
	 * Uses ModelPurchaseGet, the same type as convertToPurchase.
	 */
	public ModelPurchaseGet purchaseGet;
	public ModelPostNoteResult purchaseEdit;
	public ModelPurchasePipe purchasePipes;
	public ModelPurchaseDelete purchaseDelete;
	public ModelSalesSendMail salesSendMail;
	public ModelSendScannedImage sendScannedImage;
	public ModelInventoryAdjustmentResult inventoryAdjustmentResult;
	public ModelFavorite favoriteResult;
	/**
	 * Set by the two-argument constructor.
	 */
	public int httpCode;
	/**
	 * Boxed Boolean; it is null when the object came from the three-string constructor or nothing
	 * else set it.
	 */
	public Boolean isLockedout;
	public ModelCheckDuplicates checkDuplicates;
	public ModelWhatsNextCreate whatsNextCreate;
	public ModelWhatsNextList whatsNextList;
	/**
	 * whatsNextList and whatsNextListOfAnEntity share the ModelWhatsNextList type.
	 */
	public ModelWhatsNextList whatsNextListOfAnEntity;
	public ModelNearestLocations nearestLocations;
	public ModelQuickSearchResults quickSearchResults;
	public ModelReminderAdd reminderAdd;
	public ModelReminderDelete reminderDelete;
	public ModelValidate2FACode validate2FACode;
	public ModelContactInfoList contactInfoList;

	/**
	 * These arrays stay null when not set; hashtagsCount and tagsCount are separate ints, not
	 * derived from the array lengths.
	 */
	public ModelTagList[] hashtags;
	public int hashtagsCount;
	public ModelTagList[] tags;
	public int tagsCount;

	/**
	 * Stores only ValidMessage, into resulttext; every other field, httpCode included, keeps its
	 * default of null, 0 or false.
	 */
	public ModelResult(String ErrorText, String AuthMessage, String ValidMessage) {
		this.resulttext=ValidMessage;
	}

	/**
	 * Sets httpCode and isLockedout, and leaves every payload field null and every count 0.
	 */
	public ModelResult(int httpCode, Boolean IsLockedout) {
		this.httpCode=httpCode;
		this.isLockedout=IsLockedout;
	}
}
