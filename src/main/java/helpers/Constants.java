/*
 * Holds the app's shared constants: a tag, notification and request codes, analytics screen
 * labels, integer codes for several enumerated values, and format templates for web and API
 * endpoints. Every member is public static final and the class has no state or methods, so callers
 * read values directly and no call order matters. Each URL template carries %s placeholders meant
 * for String.format, which fills them strictly left to right. Because every field is a
 * compile-time constant expression, the compiler copies its value into each class that reads it,
 * so a changed value only reaches callers that are recompiled.
 */
package helpers;

/**
 * Declares only static fields and no constructor, so the implicit public constructor exists but an
 * instance holds nothing; members are read as Constants.NAME.
 */
public class Constants {
    public static final String TAG = "CRMHUB";

    public static final String GCM_PROJECTID = "YOUR_GCM_PROJECT_ID";
    /**
     * If this is passed as the id to Android's NotificationManager.notify, each later post with
     * the same id updates the existing notification instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * A result handler compares the code that comes back with a result against these values, so
     * two codes one handler must tell apart need different values. This group runs from 0 to 7,
     * and the photo-editing pair below uses 10 and 11.
     */
    public static final int ACTIVITYRESULT_PREFERENCES = 0;
    public static final int ACTIVITYRESULT_CHOOSE_FILE = 1;
    public static final int ACTIVITYRESULT_CHOOSE_CAMERA = 2;
    public static final int ACTIVITYRESULT_CHOOSE_PICTURE = 3;
    public static final int ACTIVITYRESULT_CHOOSE_FILE_OPENLIST = 4;
    public static final int ACTIVITYRESULT_CHOOSE_CAMERA_OPENLIST = 5;
    public static final int ACTIVITYRESULT_CHOOSE_PICTURE_OPENLIST = 6;
    public static final int ACTIVITYRESULT_RECORD_AUDIO = 7;
    public static final int ACTIVITYRESULT_CHOOSE_FILE_PP = 4;
    public static final int ACTIVITYRESULT_CHOOSE_CAMERA_PP = 5;
    public static final int ACTIVITYRESULT_CHOOSE_PICTURE_PP = 6;
    /**
     * 10 and 11 sit apart from the 0 to 7 block above, so adding codes 8 or 9 would not collide
     * with this pair.
     */
    public static final int ACTIVITYRESULT_AVIARYSDK_FEATHER = 10;
    public static final int ACTIVITYRESULT_AVIARYSDK_FEATHER_OPENLIST = 11;

    /**
     * Permission request codes run from 101 to 107. That range does not overlap the 0 to 11 result
     * codes above or the 9001 to 9004 barcode codes below, so one handler that receives several
     * kinds can switch on a single int.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS_CAMERA = 101;
    public static final int REQUEST_CODE_ASK_PERMISSIONS_ACCESS_FINE_LOCATION = 102;
    public static final int REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 103;
    public static final int REQUEST_CODE_ASK_PERMISSIONS_IMAGE_WRITE_EXTERNAL_STORAGE = 104;
    public static final int REQUEST_CODE_ASK_PERMISSIONS_FILE_WRITE_EXTERNAL_STORAGE = 105;
    public static final int REQUEST_CODE_ASK_PERMISSIONS_CAMERA_AND_STORAGE = 106;
    public static final int REQUEST_CODE_ASK_PERMISSIONS_READ_PHONE_STATE = 107;

    /**
     * Barcode capture codes form their own block, 9001 to 9004, one for each screen that starts a
     * scan, so the returning handler knows which field or list gets the scanned value.
     */
    public static final int RC_BARCODE_CAPTURE_CUSTOMFIELD_PRODUCT = 9001;
    public static final int RC_BARCODE_CAPTURE_PRODUCTSKU = 9002;
    public static final int RC_BARCODE_CAPTURE_CUSTOMFIELD_STRING_DIGIT = 9003;
    public static final int RC_BARCODE_CAPTURE_ORDERADDITEM = 9004;

    /**
     * When this action string is matched with String.equals, the match is exact and
     * case-sensitive, so the sender and the receiver must use this same constant.
     */
    public static final String ACTION_LIKENOTE = "likeNote";

    /**
     * Each view id's name contains its own value, so if a value changes the name should change
     * too, or readers will trust the wrong number.
     */
    public static final int CUSTOM_VIEW_ID_5000 = 5000;
    public static final int CUSTOM_VIEW_ID_898989 = 898989;
    public static final int CUSTOM_VIEW_ID_989898 = 989898;

    /**
     * Of the templates below, only Url_Orders is built by concatenating onto Url_ApiBaseUrl; every
     * other template repeats its host as literal text. Changing either base string therefore moves
     * only Url_Orders, and the rest must be edited one by one.
     */
    public static final String Url_WebBaseUrl = "https://www.crmhub.example/";
    public static final String Url_ApiBaseUrl = "https://api.crmhub.example/";

    // GA konstantaları
    public static final String ANALYTICS_TRACKINGID = "UA-XXXXXXX-X";
    /**
     * Each label is a distinct plain string. Screens reported under them therefore stay apart, and
     * editing the text changes the value sent wherever that label is used.
     */
    public static final String ANALYTICS_SCREEN_LABEL_LOGIN = "Login";
    public static final String ANALYTICS_SCREEN_LABEL_HOME = "Home";
    public static final String ANALYTICS_SCREEN_LABEL_NOTIFICATIONHANDLER = "NotificationHandler";
    public static final String ANALYTICS_SCREEN_LABEL_DEEPLINKHANDLER = "DeepLinkHandler";
    public static final String ANALYTICS_SCREEN_LABEL_CALLLOGPROMPT = "CallLogPrompt";
    public static final String ANALYTICS_SCREEN_LABEL_EXTERNALIMPORT = "ExternalImport";
    public static final String ANALYTICS_SCREEN_LABEL_SEARCH = "Search";
    public static final String ANALYTICS_SCREEN_LABEL_SEARCHMORE = "SearchMore";
    public static final String ANALYTICS_SCREEN_LABEL_NEWSFEED = "NewsFeed";
    public static final String ANALYTICS_SCREEN_LABEL_ABOUT = "About";
    public static final String ANALYTICS_SCREEN_LABEL_SETTINGS = "Settings";
    public static final String ANALYTICS_SCREEN_LABEL_SETTINGSPUSH = "SettingsPush";
    public static final String ANALYTICS_SCREEN_LABEL_NOINTERNET = "NoInternet";

    //CustomField
    public static final int CustomFieldType_String = 0;
    /**
     * Custom field type codes run without gaps from String at 0 up to MultipleChoice at 22, one
     * code per name. Code that stores or compares these ints keeps the old meaning of a value
     * after it is renumbered, so the numbers must stay stable once in use.
     */
    public static final int CustomFieldType_MultiLine = 1;
    public static final int CustomFieldType_Number = 2;
    public static final int CustomFieldType_Date = 3;
    public static final int CustomFieldType_DateTime = 4;
    public static final int CustomFieldType_PullDown = 5;
    public static final int CustomFieldType_Attachment = 6;
    public static final int CustomFieldType_Company = 7;
    public static final int CustomFieldType_Contact = 8;
    public static final int CustomFieldType_User = 9;
    public static final int CustomFieldType_Product = 10;
    public static final int CustomFieldType_Opportunity = 11;
    public static final int CustomFieldType_ContactCompany = 12;
    /**
     * Digits (13) is a separate code from Number (2), so a check for numeric fields has to test
     * both values when it should treat them alike.
     */
    public static final int CustomFieldType_Digits = 13;
    public static final int CustomFieldType_Phone = 14;
    public static final int CustomFieldType_Order = 15;
    public static final int CustomFieldType_Proposal = 16;
    public static final int CustomFieldType_Location = 17;
    public static final int CustomFieldType_Purchase = 18;
    public static final int CustomFieldType_Title = 19;
    public static final int CustomFieldType_CustomApplicationDocument = 20;
    public static final int CustomFieldType_Lead = 21;
    public static final int CustomFieldType_MultipleChoice = 22;

    //PDF Types
    public static final int PDFType_Order = 1;
    /**
     * PDF type codes start at 1 (Order) and run to 7 (Product). Zero is not one of these codes, so
     * a default int of 0 never matches any PDF type.
     */
    public static final int PDFType_Proposal = 2;
    public static final int PDFType_CustomApplicationForm = 3;
    public static final int PDFType_Accounting = 4;
    public static final int PDFType_Purchase = 5;
    public static final int PDFType_Task = 6;
    public static final int PDFType_Product = 7;

    //Note Types
    public static final int NoteType_Default = 0;
    /**
     * Only 0 and 8 are named for note types. Any other value that reaches a comparison with these
     * two matches neither, so it falls through to whatever branch a caller uses for unlisted
     * types.
     */
    public static final int NoteType_CallGenerated = 8;

    //Payment Methods
    public static final int PaymentMethods_None = 0;
    /**
     * Payment method codes run from None at 0 to Bill at 5 without gaps, so a freshly initialised
     * int field reads as None.
     */
    public static final int PaymentMethods_Cash = 1;
    public static final int PaymentMethods_Cheque = 2;
    public static final int PaymentMethods_CreditCard = 3;
    public static final int PaymentMethods_BankTransfer = 4;
    public static final int PaymentMethods_Bill = 5;

    //Proposal Stages
    public static final int ProposalStages_Draft = 0;
    /**
     * Proposal stage codes run from Draft at 0 to Waiting at 8 without gaps; a zero-initialised
     * int therefore reads as Draft.
     */
    public static final int ProposalStages_Submitted = 1;
    public static final int ProposalStages_RevisionRequested = 2;
    public static final int ProposalStages_Rejected = 3;
    public static final int ProposalStages_Accepted = 4;
    public static final int ProposalStages_Abandoned = 5;
    public static final int ProposalStages_Withdrawn = 6;
    public static final int ProposalStages_Revised = 7;
    public static final int ProposalStages_Waiting = 8;


    //Opportunity Status
    public static final int OpportunityStatus_OpenActive = 0;
    /**
     * Opportunity status codes 0 and 1 are the two open states and 2 through 5 are the four closed
     * outcomes. A zero-initialised int reads as OpenActive.
     */
    public static final int OpportunityStatus_OpenOnHold = 1;
    public static final int OpportunityStatus_ClosedWon = 2;
    public static final int OpportunityStatus_ClosedLost = 3;
    public static final int OpportunityStatus_ClosedAbandoned = 4;
    public static final int OpportunityStatus_ClosedCancelled = 5;

    /**
     * Two grid kinds numbered 1 and 2; neither uses 0.
     */
    public static final int GridForCustomApplication = 1;
    public static final int GridForAccounting = 2;


    //Transaction Type
    public static final int TransactionTypes_Collection = 0;
    /**
     * Transaction type codes run from 0 to 7. When one is passed to a %s template such as
     * Url_AccountingCreateGet, the int is formatted as its decimal text: SalesInvoice (2) yields
     * transactionType=2.
     */
    public static final int TransactionTypes_Payment = 1;
    public static final int TransactionTypes_SalesInvoice = 2;
    public static final int TransactionTypes_ReturnOfSale = 3;
    public static final int TransactionTypes_PurchaseInvoice = 4;
    public static final int TransactionTypes_ReturnOfPurchase = 5;
    public static final int TransactionTypes_DebitNote = 6;
    public static final int TransactionTypes_CreditNote = 7;

    /**
     * Has no placeholder, so String.format returns the text unchanged and ignores any extra
     * arguments it is given.
     */
    public static final String Url_DomainList = "https://api.crmhub.example/Domain";
    /**
     * Two placeholders: the first goes into the path just after the host and the second is the id.
     * For example, String.format(Url_ListMails, "d", 42) puts "d" as the first path segment and
     * ends with id=42.
     */
    public static final String Url_ListMails = "https://api.crmhub.example/%s/Shared/ListMails?id=%s";
    public static final String Url_EditNote = "https://api.crmhub.example/%s/Notes/EditNote";
    public static final String Url_DeleteNote = "https://api.crmhub.example/%s/Notes/DeleteNote";
    public static final String Url_AnalyseImage = "https://api.crmhub.example/%s/Shared/AnalyseImage";
    /**
     * Takes three arguments in order: path segment, id, size. Passing fewer than three makes
     * String.format throw MissingFormatArgumentException, and any extra arguments are silently
     * ignored.
     */
    public static final String Url_GetPreviewImageWithId = "https://api.crmhub.example/%s/attachment/index?id=%s&size=%s";
    /**
     * String.format inserts each argument's text unchanged. Whatever is passed for q or lang
     * therefore reaches the query string exactly as given, with no percent-encoding.
     */
    public static final String Url_CheckDuplicates = "https://api.crmhub.example/%s/Shared/CheckDuplicates?entitytype=%s&q=%s&lang=%s";
    public static final String Url_ReminderAdd = "https://api.crmhub.example/%s/Shared/ReminderAdd";
    /**
     * entityType is the only query parameter here; the request body, if any, is assembled by the
     * caller.
     */
    public static final String Url_SendScannedImage = "https://api.crmhub.example/%s/Shared/SendScannedImage?entityType=%s";
    public static final String Url_Like = "https://api.crmhub.example/%s/Notes/LikeNote";
    public static final String Url_LikeCommentWho = "https://api.crmhub.example/%s/Notes/LikeCommentWho";
    public static final String Url_LikeComment = "https://api.crmhub.example/%s/Notes/LikeComment";
    public static final String Url_DeleteComment = "https://api.crmhub.example/%s/Notes/DeleteComment";
    public static final String Url_SaveComment = "https://api.crmhub.example/%s/Notes/SaveComment";
    public static final String Url_DeleteAttachment = "https://api.crmhub.example/%s/Notes/DeleteAttachment";
    public static final String Url_UpdateApprovalStatus = "https://api.crmhub.example/%s/Shared/UpdateApprovalStatus";
    public static final String Url_PostDeveloperLogs = "https://api.crmhub.example/%s/Shared/PostDeveloperLogs";
    /**
     * The id argument is formatted with toString, so a Long 7 becomes id=7 and a null becomes
     * id=null.
     */
    public static final String Url_OwnIndividualStats = "https://api.crmhub.example/%s/OwnIndividual/stats?id=%s";
    public static final String Url_OwnIndividualList = "https://api.crmhub.example/%s/OwnIndividual/OwnIndividualList";
    public static final String Url_OrgBoxList = "https://api.crmhub.example/%s/Shared/OrgBoxList";
    public static final String Url_PostNote = "https://api.crmhub.example/%s/Notes/PostNote";
    public static final String Url_PostAttachment = "https://api.crmhub.example/%s/Attachment/PostAttachment";
    public static final String Url_GetProfileImageWithId = "https://api.crmhub.example/%s/Attachment/GetProfileImageWithId?id=%s&size=%s";
    public static final String Url_Note = "https://api.crmhub.example/%s/Notes/GetNote?id=%s";
    /**
     * Takes four arguments: path segment, page, pagesize, fid. For example, ("d", 2, 20, 5) yields
     * page=2&pagesize=20&fid=5; swapping page and pagesize silently asks for a different slice.
     */
    public static final String Url_Timeline = "https://api.crmhub.example/%s/Notes/TimeLine?page=%s&pagesize=%s&fid=%s";
    public static final String Url_Contact = "https://api.crmhub.example/%s/Contacts/Get?id=%s&lang=%s";
    /**
     * Same argument order as Url_Contact (segment, id, lang), but the path ends in ExportAsVCF,
     * which names a vCard export.
     */
    public static final String Url_ContactDownloadVCF = "https://api.crmhub.example/%s/contacts/ExportAsVCF?id=%s&lang=%s";
    /**
     * Holds exactly the same text as Url_EditGetContact, so both format to the same address; the
     * HTTP method is whatever the caller uses.
     */
    public static final String Url_EditContact = "https://api.crmhub.example/%s/Contacts/Edit?id=%s";
    public static final String Url_EditGetContact = "https://api.crmhub.example/%s/Contacts/Edit?id=%s";
    public static final String Url_DeleteContact = "https://api.crmhub.example/%s/Contacts/Delete";
    public static final String Url_ContactList = "https://api.crmhub.example/%s/Contacts/Index?page=%s&pagesize=%s";
    public static final String Url_Company = "https://api.crmhub.example/%s/Companies/Get?id=%s&lang=%s";
    public static final String Url_CompanyDownloadVCF = "https://api.crmhub.example/%s/companies/ExportAsVCF?id=%s&lang=%s";
    public static final String Url_EditCompany = "https://api.crmhub.example/%s/Companies/Edit?id=%s";
    /**
     * Identical in text to Url_EditCompany; the two names only let callers mark which side of the
     * edit they are using.
     */
    public static final String Url_EditGetCompany = "https://api.crmhub.example/%s/Companies/Edit?id=%s";
    public static final String Url_DeleteCompany = "https://api.crmhub.example/%s/Companies/Delete";
    /**
     * Points at the web host rather than the API host, like the other getPdf and mail templates
     * below, so the two kinds are served from different bases.
     */
    public static final String Url_SalesGetPdf = "https://www.crmhub.example/%s/common/getPdf?salesId=%s&lang=%s";
    public static final String Url_CompanyList = "https://api.crmhub.example/%s/Companies/Index?page=%s&pagesize=%s";
    public static final String Url_CreateContact = "https://api.crmhub.example/%s/Contacts/Create";
    public static final String Url_CreateCompany = "https://api.crmhub.example/%s/Companies/Create";
    public static final String Url_CreateProduct = "https://api.crmhub.example/%s/Products/Create";
    public static final String Url_AccountingDelete = "https://api.crmhub.example/%s/accounting/Delete";
    public static final String Url_DeleteDocument = "https://api.crmhub.example/%s/CustomApplications/DeleteDocument?id=%s";
    /**
     * The query argument is inserted raw, so spaces or ampersands in a search term reach the URL
     * as typed.
     */
    public static final String Url_Search = "https://api.crmhub.example/%s/Search/Index?query=%s";
    public static final String Url_QuickSearch = "https://api.crmhub.example/%s/Search/QuickSearch";
    /**
     * Five arguments after the path segment, in this order: query, entityType, page, pagesize.
     * Paging continues one result type with the same query that Url_Search used.
     */
    public static final String Url_SearchLoadMore = "https://api.crmhub.example/%s/Search/LoadMore?query=%s&entityType=%s&page=%s&pagesize=%s";
    public static final String Url_ContactsOfCompany = "https://api.crmhub.example/%s/Companies/ContactsOfCompany?id=%s&page=%s&pagesize=%s";
    /**
     * Arguments in order: segment, id, page, pagesize, ofid. For example, ("d", 10, 1, 25, 3)
     * yields id=10&page=1&pagesize=25&ofid=3.
     */
    public static final String Url_OpportunitiesOfEntity = "https://api.crmhub.example/%s/Opportunities/OpportunitiesOfEntity?id=%s&page=%s&pagesize=%s&ofid=%s";
    public static final String Url_AccountingOfEntity = "https://api.crmhub.example/%s/accounting/accountingofentity?entityId=%s&page=%s&pagesize=%s";
    /**
     * Six arguments; inv_ttype comes before lang, so a call must pass the inventory type fifth and
     * the language sixth.
     */
    public static final String Url_ProductInventoryOfEntity = "https://api.crmhub.example/%s/Products/InventoryOfEntity?entityID=%s&page=%s&pagesize=%s&inv_ttype=%s&lang=%s";
    public static final String Url_Favorite = "https://api.crmhub.example/%s/Shared/Favorite";

    //Push Notifications
    public static final String Url_StorePushRegistrationWithDeviceId = "https://api.crmhub.example/%s/Shared/PushRegistrationWithDeviceId";
    /**
     * Hashtag and tag lists use separate paths but the same single-placeholder form.
     */
    public static final String Url_HashTagList = "https://api.crmhub.example/%s/Search/HashTagList";
    public static final String Url_TagList = "https://api.crmhub.example/%s/Search/TagList";
    public static final String Url_ReminderDelete = "https://api.crmhub.example/%s/Shared/ReminderDelete";
    public static final String Url_PrimaryContactList = "https://api.crmhub.example/%s/contacts/PrimaryContactList";
    /**
     * Takes type then ofid after the path segment; both are query values.
     */
    public static final String Url_ContactInfoList = "https://api.crmhub.example/%s/Search/ContactInfoList?type=%s&ofid=%s";
    /**
     * Badges and games share one shape: a path segment followed by lang.
     */
    public static final String Url_Gamification_Badges = "https://api.crmhub.example/%s/Gamifications/badges?lang=%s";
    public static final String Url_Gamification_Games = "https://api.crmhub.example/%s/Gamifications/games?lang=%s";

    //modules
    public static final String Url_AccountingDashboardData = "https://api.crmhub.example/%s/accounting/DashboardData?cid=%s&cname=%s&lang=%s";
    /**
     * Language is the only query value; which applications come back depends on the path segment
     * passed first.
     */
    public static final String Url_GetCustomAppList = "https://api.crmhub.example/%s/CustomApplications/GetCustomAppList?lang=%s";
    public static final String Url_DeleteAttachmentCustomField = "https://api.crmhub.example/%s/CustomApplications/DeleteAttachmentCustomField";
    public static final String Url_AccountingGetPdf = "https://www.crmhub.example/%s/common/GetAccountingItemPdf?id=%s&lang=%s";
    public static final String Url_ProductList = "https://api.crmhub.example/%s/Products/Index?page=%s&pagesize=%s";
    public static final String Url_Product = "https://api.crmhub.example/%s/Products/Get?id=%s&lang=%s";
    public static final String Url_ProductGetPdf = "https://www.crmhub.example/%s/common/GetProductPdf?id=%s&lang=%s";
    public static final String Url_EditProduct = "https://api.crmhub.example/%s/Products/Edit?id=%s";
    public static final String Url_DeleteProduct = "https://api.crmhub.example/%s/Products/Delete?id=%s";
    /**
     * Seven arguments: segment, page, pagesize, ofid, own, completed, lang. A Boolean passed for
     * own or completed formats as "true" or "false"; for example, (…, 1, 20, 0, true, false, "en")
     * yields own=true&completed=false&lang=en.
     */
    public static final String Url_Tasks = "https://api.crmhub.example/%s/Tasks/Index?page=%s&pagesize=%s&ofid=%s&own=%s&completed=%s&lang=%s";
    public static final String Url_TasksGet = "https://api.crmhub.example/%s/Tasks/Get?id=%s&lang=%s";
    public static final String Url_TasksCreate = "https://api.crmhub.example/%s/Tasks/Create";
    /**
     * The literal "v1/" comes before the first placeholder, so the path segment argument lands
     * after it. Url_TasksEditGet below has no such prefix.
     */
    public static final String Url_TasksEditPost = "https://api.crmhub.example/v1/%s/Tasks/Edit";
    public static final String Url_TasksDelete = "https://api.crmhub.example/%s/Tasks/Delete?id=%s";
    public static final String Url_TasksEditGet = "https://api.crmhub.example/%s/Tasks/Edit?id=%s";
    public static final String Url_TasksComplete = "https://api.crmhub.example/%s/Tasks/Complete?id=%s";
    /**
     * Progress is the third argument; an int 50 formats as progress=50.
     */
    public static final String Url_TasksUpdateProgress = "https://api.crmhub.example/%s/Tasks/UpdateProgress?id=%s&progress=%s";
    /**
     * Year and month are inserted as given, so a month of 3 yields month=3 with no leading zero.
     */
    public static final String Url_TasksCalendar = "https://api.crmhub.example/%s/Tasks/CalendarIndex?year=%s&month=%s&lang=%s";
    public static final String Url_TasksStatusChange = "https://api.crmhub.example/%s/Tasks/StatusChange";
    public static final String Url_TasksSetColor = "https://api.crmhub.example/%s/Tasks/SetColor";
    /**
     * Uses the v1 prefix like the other v1 templates; paging arguments follow the path segment.
     */
    public static final String Url_CustomApplicationPipe = "https://api.crmhub.example/v1/%s/CustomApplications/Pipe?page=%s&pagesize=%s";
    public static final String Url_Customapp_StatusChange = "https://api.crmhub.example/%s/CustomApplications/StatusChange";
    public static final String Url_Customapp_Archive = "https://api.crmhub.example/v1/%s/CustomApplications/Archive";
    public static final String Url_DeleteOpportunity = "https://api.crmhub.example/%s/Opportunities/Delete";
    public static final String Url_AccountingDetail = "https://api.crmhub.example/%s/accounting/get?id=%s";
    public static final String Url_AccountingDeleteAttachment = "https://api.crmhub.example/%s/accounting/DeleteAttachment";
    public static final String Url_AccountingEditGet = "https://api.crmhub.example/%s/accounting/edit?id=%s";
    public static final String Url_AccountingEditPost = "https://api.crmhub.example/%s/accounting/edit";
    /**
     * Seven arguments: segment, appid, entityid, page, pagesize, lang, fid. Any misordering
     * changes the filter silently, because every value is an untyped %s.
     */
    public static final String Url_GetDocumentsOfApp = "https://api.crmhub.example/%s/CustomApplications/GetDocumentsOfApp?appid=%s&entityid=%s&page=%s&pagesize=%s&lang=%s&fid=%s";
    public static final String Url_GetDocumentsOfEntity = "https://api.crmhub.example/%s/CustomApplications/GetDocumentsOfEntity?entityid=%s&page=%s&pagesize=%s&lang=%s";
    public static final String Url_OpportunitiesEditPost = "https://api.crmhub.example/%s/Opportunities/Edit";
    public static final String Url_OpportunityGetSyncData = "https://api.crmhub.example/%s/Opportunities/GetSyncData?id=%s";
    /**
     * A Double formatted with %s goes through toString, so latitude 41.5 becomes 41.5 with a dot
     * decimal separator in any locale. distance_in_km and entityTypes come after the coordinates.
     */
    public static final String Url_GetCustomerLocations = "https://api.crmhub.example/%s/Shared/GetCustomerLocations?latitude=%s&longitude=%s&distance_in_km=%s&entityTypes=%s";
    /**
     * The GET form takes id and lang; Url_LeadConvertPost on the next line drops id and keeps only
     * lang.
     */
    public static final String Url_LeadConvert = "https://api.crmhub.example/%s/Leads/LeadConvert?id=%s&lang=%s";
    public static final String Url_LeadConvertPost = "https://api.crmhub.example/%s/Leads/LeadConvert?lang=%s";
    public static final String Url_OpportunitiesCreate = "https://api.crmhub.example/%s/Opportunities/Create";
    public static final String Url_OpportunityListMails = "https://api.crmhub.example/%s/Opportunities/GetRelatedMails?id=%s";
    public static final String Url_ProposalsCreate = "https://api.crmhub.example/%s/Proposals/Create";
    public static final String Url_ProposalListMails = "https://api.crmhub.example/%s/Proposals/ListMails?id=%s";
    public static final String Url_ProposalsEditPost = "https://api.crmhub.example/%s/Proposals/Edit";
    /**
     * All Orders templates in this run carry the v1 prefix, so the path segment argument comes
     * after it.
     */
    public static final String Url_OrdersCreate = "https://api.crmhub.example/v1/%s/Orders/Create";
    public static final String Url_OrdersEditGet = "https://api.crmhub.example/v1/%s/Orders/Edit?id=%s";
    public static final String Url_OrdersEditPost = "https://api.crmhub.example/v1/%s/Orders/Edit";
    public static final String Url_OrderListMails = "https://api.crmhub.example/v1/%s/Orders/ListMails?id=%s";
    public static final String Url_OrderStatusLog = "https://api.crmhub.example/v1/%s/Orders/StatusLog?id=%s";
    /**
     * Arguments after the segment are id then lang.
     */
    public static final String Url_Order = "https://api.crmhub.example/v1/%s/Orders/Get?id=%s&lang=%s";
    public static final String Url_Purchase = "https://api.crmhub.example/%s/Purchases/Get?id=%s&lang=%s";
    public static final String Url_Purchases = "https://api.crmhub.example/%s/Purchases/Index?page=%s&pagesize=%s&ofid=%s&own=%s";
    public static final String Url_PurchasesCreate = "https://api.crmhub.example/%s/Purchases/Create";
    public static final String Url_PurchasesEditPost = "https://api.crmhub.example/%s/Purchases/Edit";
    public static final String Url_PurchaseDelete = "https://api.crmhub.example/%s/Purchases/Delete";
    public static final String Url_AccountingIndex = "https://api.crmhub.example/%s/accounting/Index?page=%s&pagesize=%s&fid=%s";
    /**
     * A fixed path with no placeholders, served from the API host root rather than under a
     * per-segment path.
     */
    public static final String Url_AppVersionCheck = "https://api.crmhub.example/mobile_version_check.json";
    public static final String Url_TaskPipe = "https://api.crmhub.example/%s/Tasks/Pipe?page=%s&pagesize=%s";
    public static final String Url_ProposalPipe = "https://api.crmhub.example/%s/Proposals/Pipe?page=%s&pagesize=%s";
    public static final String Url_OrderPipe = "https://api.crmhub.example/%s/Orders/Pipe?page=%s&pagesize=%s";
    public static final String Url_OpportunityPipe = "https://api.crmhub.example/%s/Opportunities/Pipe?page=%s&pagesize=%s";
    /**
     * transactionType takes one of the TransactionTypes codes above, formatted as decimal text.
     */
    public static final String Url_AccountingCreateGet = "https://api.crmhub.example/%s/accounting/create?accountId=%s&transactionType=%s";
    public static final String Url_PurchaseListMails = "https://api.crmhub.example/%s/Purchases/ListMails?id=%s";
    public static final String Url_NoteAttachmentsList = "https://api.crmhub.example/%s/Notes/AttachmentList?page=%s&pagesize=%s";
    /**
     * Three query values after the segment: chart type, indId, lang, in that order.
     */
    public static final String Url_PurchaseChartData = "https://api.crmhub.example/%s/Purchases/PurchaseChartData?prchsGrphT=%s&indId=%s&lang=%s";
    public static final String Url_OrderChartData = "https://api.crmhub.example/v1/%s/Orders/OrderChartData?ordGrphT=%s&indId=%s&lang=%s";
    /**
     * iscopy receives whatever is passed third; a Boolean yields iscopy=true or iscopy=false.
     */
    public static final String Url_GetDocument = "https://api.crmhub.example/v1/%s/CustomApplications/GetDocumentOfApp?id=%s&iscopy=%s&lang=%s";
    public static final String Url_ProposalStatusLog = "https://api.crmhub.example/%s/Proposals/StatusLog?id=%s";
    public static final String Url_PurchaseStatusLog = "https://api.crmhub.example/%s/Purchases/StatusLog?id=%s";
    public static final String Url_PurchasePipe = "https://api.crmhub.example/%s/Purchases/Pipe?page=%s&pagesize=%s";
    /**
     * Arguments in order: segment, id, ofid, page, pagesize.
     */
    public static final String Url_NoteAttachmentListOfAnEntity = "https://api.crmhub.example/%s/Notes/AttachmentListOfAnEntity?id=%s&ofid=%s&page=%s&pagesize=%s";
    /**
     * The mail templates from here to Url_LeadSendMail take only the path segment and live on the
     * web host.
     */
    public static final String Url_ProposalsSendMail = "https://www.crmhub.example/%s/common/proposalmail";
    public static final String Url_ContactSendMail = "https://www.crmhub.example/%s/common/IndividualMail";
    public static final String Url_CompanySendMail = "https://www.crmhub.example/%s/common/PartyMail";
    public static final String Url_OrderSendMail = "https://www.crmhub.example/%s/common/OrderMail";
    public static final String Url_OpportunitySendMail = "https://www.crmhub.example/%s/common/OpportunityMail";
    public static final String Url_PurchaseSendMail = "https://www.crmhub.example/%s/common/PurchaseMail";
    public static final String Url_CustomApplicationFormGetPdf = "https://www.crmhub.example/%s/common/GetCustomApplicationFormPdf?id=%s&lang=%s";
    public static final String Url_TaskGetPdf = "https://www.crmhub.example/%s/common/GetTaskPdf?id=%s&lang=%s";
    public static final String Url_CustomApplicationSendMail = "https://www.crmhub.example/%s/common/CustomApplicationFormMail";
    public static final String Url_LeadSendMail = "https://www.crmhub.example/%s/common/LeadMail";
    /**
     * id is the only query value; the opportunity it syncs with is given by that id.
     */
    public static final String Url_ProposalSyncWithOpp = "https://api.crmhub.example/%s/Opportunities/proposalsync?id=%s";
    public static final String Url_LeadDownloadVCF = "https://api.crmhub.example/%s/Leads/ExportAsVCF?id=%s&lang=%s";
    public static final String Url_LeadsEditPost = "https://api.crmhub.example/%s/Leads/Edit";
    public static final String Url_DeleteOrder = "https://api.crmhub.example/%s/Orders/Delete";
    public static final String Url_LeadsStatusChange = "https://api.crmhub.example/%s/Leads/StatusChange";
    public static final String Url_Lead = "https://api.crmhub.example/%s/Leads/Get?id=%s&lang=%s";
    public static final String Url_DeleteLead = "https://api.crmhub.example/%s/Leads/Delete?id=%s";
    public static final String Url_ConvertToPurchase = "https://api.crmhub.example/%s/Purchases/ConvertToPurchase?id=%s&lang=%s";
    /**
     * Orders uses the v1 prefix while the Purchase and Proposal status updates below do not, so
     * callers must not swap templates by name alone.
     */
    public static final String Url_OrdersUpdateStatus = "https://api.crmhub.example/v1/%s/Orders/UpdateStatus";
    public static final String Url_PurchaseUpdateStatus = "https://api.crmhub.example/%s/Purchases/UpdateStatus";
    public static final String Url_ProposalsUpdateStatus = "https://api.crmhub.example/%s/Proposals/UpdateStatus";

    /**
     * Has only the path segment; adjustment details travel in whatever body the caller sends.
     */
    public static final String Url_InventoryAdjustment = "https://api.crmhub.example/%s/Products/InventoryAdjustment";

    // Leads
    public static final String Url_Leads = "https://api.crmhub.example/%s/Leads/Index?page=%s&pagesize=%s&ofid=%s&own=%s&lang=%s";


    /**
     * List and dialog variants share the same argument order: segment, page, pagesize.
     */
    public static final String Url_OpportunityList = "https://api.crmhub.example/%s/Opportunities/Index?page=%s&pagesize=%s";
    public static final String Url_OpportunityListDialog = "https://api.crmhub.example/%s/Opportunities/ListDialog?page=%s&pagesize=%s";
    public static final String Url_Proposal = "https://api.crmhub.example/%s/Proposals/Get?id=%s&lang=%s";
    /**
     * Four values after the segment: page, pagesize, ofid, own.
     */
    public static final String Url_Proposals = "https://api.crmhub.example/%s/Proposals/Index?page=%s&pagesize=%s&ofid=%s&own=%s";

    //Orders

    public final static String Url_Orders = Url_ApiBaseUrl + "v1/%s/Orders/Index?page=%s&pagesize=%s&ofid=%s&own=%s";

    public static final String Url_Validate2FACode = "https://api.crmhub.example/%sTwoFACodeValidate?code=%s";

    /**
     * Arguments after the segment are id then lang.
     */
    public static final String Url_InventoryAdjustmentDelete = "https://api.crmhub.example/%s/Products/InventoryAdjustmentDelete?id=%s&lang=%s";

    public static final String Url_OpportunityEditGet = "https://api.crmhub.example/%s/Opportunities/Edit?id=%s";
    public static final String Url_OpportunityUpdateStatus = "https://api.crmhub.example/%s/Opportunities/UpdateStatus";
    public static final String Url_Opportunity = "https://api.crmhub.example/%s/Opportunities/Get?id=%s&lang=%s";
    /**
     * Four arguments after the segment: appid, page, pagesize, lang.
     */
    public static final String Url_CustomAppGetDocumentsOfAppForCustomField = "https://api.crmhub.example/%s/CustomApplications/GetDocumentsOfAppForCustomField?appid=%s&page=%s&pagesize=%s&lang=%s";
    public static final String Url_EditDocumentOfApp = "https://api.crmhub.example/%s/CustomApplications/EditDocumentOfApp";

    /**
     * The v1 prefix again precedes the segment; entitytype comes before lang.
     */
    public static final String Url_WhatsNext = "https://api.crmhub.example/v1/%s/Tasks/WhatsNextList?entitytype=%s&lang=%s";
    public static final String Url_WhatsNextListOfAnEntity = "https://api.crmhub.example/v1/%s/Tasks/whatsNextListOfAnEntity?id=%s&lang=%s";
    /**
     * Only the path segment is filled; the path is lowercase, unlike most templates here.
     */
    public static final String Url_GetScheduledRequestsMetadata = "https://api.crmhub.example/%s/scheduledrequests/metadata";
    public static final String Url_TasksWhatsNext = "https://api.crmhub.example/v1/%s/Tasks/WhatsNext?lang=%s";
    /**
     * Takes two ids after the segment: the task id and then the sub-item id sid.
     */
    public static final String Url_TasksUpdateSubItemState = "https://api.crmhub.example/v1/%s/Tasks/CompleteSubItem?id=%s&sid=%s";

    /**
     * Only the path segment is filled; which proposal to delete is not in the URL, so the caller
     * must supply it some other way.
     */
    public static final String Url_DeleteProposal = "https://api.crmhub.example/%s/Proposals/Delete";
}
