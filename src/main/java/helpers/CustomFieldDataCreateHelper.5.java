package helpers;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvivik.ContactsCompletionView;
import com.syvivik.ExpandableHeightGridView;
import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import java.util.List;
import java.util.Locale;
import models.ModelBasicEntity;
import models.ModelCustomFieldDataEditVo;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelCustomFieldDatas;
import models.ModelCustomFields;
import models.ModelRelationChips;
import widgets.MultiSpinner;

// Builds the custom field values to save, from the views in a layout, for create and edit.
public class CustomFieldDataCreateHelper {
	private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
	
	// Reads the value of one custom field from its view and adds it to lisCustomField; returns true on a validation error.
	private static Boolean preparaCustomFieldDatasToSaveInternal(Activity context, LinearLayout ll_customfields, List<ModelCustomFieldDataEditVo> lisCustomField, int customFieldType, Boolean isRequired, int fieldId) {
		Boolean error=false;
		ModelCustomFieldDataEditVo fieldValue;
		if (isRequired==null) {
			isRequired=false;
		}
		
		// Type 19 reads no view, so it is never required-checked and never reports an error.
		if (customFieldType==19) { // always saved as "True"
			fieldValue = new ModelCustomFieldDataEditVo();
			fieldValue.CustomFieldId=fieldId;
			fieldValue.Value="True";
			lisCustomField.add(fieldValue);
		}
		else if (customFieldType==0 || customFieldType==1 || customFieldType==2 || customFieldType==13) { 			
			EditText et = (EditText) ll_customfields.findViewById(fieldId);
			
			// A field that is not required is always added, even with empty text, so the saved
			// value can be "".
			if (!isRequired) {
				fieldValue = new ModelCustomFieldDataEditVo();
				fieldValue.CustomFieldId=fieldId;				
				fieldValue.Value=et.getText().toString();
				
				lisCustomField.add(fieldValue);
			}
			else {
				if (!et.getText().toString().isEmpty()) {
					et.setError(null);
					fieldValue = new ModelCustomFieldDataEditVo();
					fieldValue.CustomFieldId=fieldId;				
					fieldValue.Value=et.getText().toString();
					
					lisCustomField.add(fieldValue);
				}
				else {
					et.setError(context.getString(R.string.customapp_requiredfield));
					error=true;
				}			
			}
				
			
			// The 255 check runs after the value was already added to lisCustomField, so an
			// over-long text is still in the list while error is true.
			if (customFieldType==0) {
				if (et.getText().toString().length()>255) {
					et.setError(context.getString(R.string.customapp_maxlength255));
					error=true;
				}	
			}			
		}	
		else if (customFieldType==3 || customFieldType==4 || customFieldType==17) { // value kept in the view's tag
			TextView et = (TextView) ll_customfields.findViewById(fieldId);
			
			if (!isRequired) {
				fieldValue = new ModelCustomFieldDataEditVo();
				fieldValue.CustomFieldId=fieldId;
				// Without a tag the value stays at its default, which lets an untouched optional
				// field be sent with no value.
				if (et.getTag()!=null) {				
					fieldValue.Value=et.getTag().toString();
				}
				
				lisCustomField.add(fieldValue);
			}
			else {
				if (et.getTag()!=null) {
					if (!et.getTag().toString().isEmpty()) {
						et.setError(null);
						fieldValue = new ModelCustomFieldDataEditVo();
						fieldValue.CustomFieldId=fieldId;				
						fieldValue.Value=et.getTag().toString();
						
						lisCustomField.add(fieldValue);
					}
					else {
						et.setError(context.getString(R.string.customapp_requiredfield));
						error=true;	
					}				
				}
				else {
					et.setError(context.getString(R.string.customapp_requiredfield));
					error=true;	
				}
			}

		}	
		else if (customFieldType==5) {
			Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - preparaCustomFieldDatasToSaveInternal - customFieldData.customFieldType:5 - customFieldData.id:" + fieldId);
			Spinner sp = (Spinner) ll_customfields.findViewById(fieldId);
			
			if (!isRequired) {
				String val = sp.getSelectedItem().toString();
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - preparaCustomFieldDatasToSaveInternal - customFieldData.customFieldType:5 - val:" + val);
				// The "choose" placeholder item means nothing was picked, so the optional value is
				// sent as null rather than the placeholder text.
				if (val.equals(context.getString(R.string.choose))) {
					val=null;
				}
			
				fieldValue = new ModelCustomFieldDataEditVo();
				fieldValue.CustomFieldId=fieldId;				
				fieldValue.Value=val;

				lisCustomField.add(fieldValue);
			}
			else {
				if (!sp.getSelectedItem().toString().equals(context.getString(R.string.choose))) {
					// The spinner adapter must be a MyAdapter, since the error is drawn on the
					// selected row view through it; any other adapter makes this cast throw.
					MyAdapter adapter = (MyAdapter) sp.getAdapter();
					adapter.setError(sp.getSelectedView(), null);
					
					fieldValue = new ModelCustomFieldDataEditVo();
					fieldValue.CustomFieldId=fieldId;				
					fieldValue.Value=sp.getSelectedItem().toString();
					
					lisCustomField.add(fieldValue);
				}
				else {
					MyAdapter adapter = (MyAdapter) sp.getAdapter();
					adapter.setError(sp.getSelectedView(), context.getString(R.string.customapp_requiredfield));	
					error=true;
				}
			}							
		} 
		else if (customFieldType==6) {
			Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - preparaCustomFieldDatasToSaveInternal - customFieldData.customFieldType:6 - customFieldData.id:" + fieldId);
			ExpandableHeightGridView gv_values = (ExpandableHeightGridView) ll_customfields.findViewById(fieldId);
			// The label of the grid view has the id made of "1" followed by the field id, for
			// example field 42 gives label 421; errors go on that label because the grid cannot
			// show one.
			TextView tv_values = (TextView) ll_customfields.findViewById(Integer.valueOf("1"+String.valueOf(fieldId))); // crea l'id del label  della grid view per metterci errore
					
			if (!isRequired) {
				String val = "";
				if (gv_values.getTag()!=null) {
					ModelCustomFieldDataValueAttachment[] att = gson.fromJson(gv_values.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);
						
					if (att!=null) {
						for (ModelCustomFieldDataValueAttachment a : att) {
							val += a.Id + ",";
						}
						
						// Drops the trailing comma, so attachments with Id 5 and 9 give "5,9";
						// with an empty array val stays "" and this runs on an empty string.
						val = CommonFunctions.removeLastChar(val);
					}					
				}
				
				fieldValue = new ModelCustomFieldDataEditVo();
				fieldValue.CustomFieldId=fieldId;				
				fieldValue.Value=val;

				lisCustomField.add(fieldValue);				
			}
			else {
				if (gv_values.getTag()!=null) {
					ModelCustomFieldDataValueAttachment[] att = gson.fromJson(gv_values.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);
					
					// An empty JSON array counts as missing for a required attachment field, as
					// does a null tag.
					if (att!=null && att.length != 0) {
						String val = "";
						for (ModelCustomFieldDataValueAttachment a : att) {
							val += a.Id + ",";
						}
						
						val = CommonFunctions.removeLastChar(val);
						
						tv_values.setError(null);
						
						fieldValue = new ModelCustomFieldDataEditVo();
						fieldValue.CustomFieldId=fieldId;				
						fieldValue.Value=val;

						lisCustomField.add(fieldValue);						
					}
					else {
						tv_values.setError(context.getString(R.string.customapp_requiredfield));	
						error=true;
					}
				}
				else {
					tv_values.setError(context.getString(R.string.customapp_requiredfield));	
					error=true;
				}				
			}			
		}
		else if (customFieldType==7
				|| customFieldType==8
				|| customFieldType==10
				|| customFieldType==11
				|| customFieldType==12
				|| customFieldType==15
				|| customFieldType==16
				|| customFieldType==18
				|| customFieldType==20
				|| customFieldType==21) {
				// relation fields: the selected chips are kept as JSON in the view's tag
				
			ContactsCompletionView ctv = (ContactsCompletionView) ll_customfields.findViewById(fieldId);						
			
			ModelRelationChips[] selCompleteValues=null;
			if (ctv.getTag()!=null) {
				// The tag holds a JSON array of selected chips; ids are joined with commas, for
				// example chips 3 and 7 give "3,7".
				selCompleteValues = gson.fromJson(ctv.getTag().toString(), ModelRelationChips[].class);
								
			} else {
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - tv_values.getTag() == null");
			}
			
			
			if (!isRequired) {
				fieldValue = new ModelCustomFieldDataEditVo();
				fieldValue.CustomFieldId=fieldId;				

				// With no chips an optional relation field is still added, with its value left
				// unset.
				if (selCompleteValues!=null && selCompleteValues.length>0) {														
					fieldValue.Value="";
					for (ModelRelationChips v : selCompleteValues) {
						fieldValue.Value+=v.getId()+",";
					}
					
					if (!fieldValue.Value.isEmpty()) {
						fieldValue.Value=CommonFunctions.removeLastChar(fieldValue.Value);
					}				

					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - fieldValue.Value:" + fieldValue.Value);
				} else {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - fieldValue.Value.size()==0");
				}
																					
				lisCustomField.add(fieldValue);			
			}
			else {
				if (selCompleteValues!=null && selCompleteValues.length>0) {
					ctv.setError(null);
					
					fieldValue = new ModelCustomFieldDataEditVo();
					fieldValue.CustomFieldId=fieldId;
					fieldValue.Value="";

					for (ModelRelationChips v : selCompleteValues) {
						fieldValue.Value+=v.getId()+",";
					}
					
					if (!fieldValue.Value.isEmpty()) {						
						fieldValue.Value=CommonFunctions.removeLastChar(fieldValue.Value);
					}
					
					lisCustomField.add(fieldValue);							
				}
				else {
					
					ctv.setError(context.getString(R.string.customapp_requiredfield));
					error=true;					
				}			
			}
							
		}	
		else if (customFieldType==9) { // User
			Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - preparaCustomFieldDatasToSaveInternal - customFieldData.customFieldType:9 - User - customFieldData.id:" + fieldId);
			TextView tv_values = (TextView) ll_customfields.findViewById(fieldId);

			ModelBasicEntity[] values=null;
			if (tv_values.getTag()!=null) {
				// The tag holds a JSON array of entities and only their Id fields are saved.
				values = gson.fromJson(tv_values.getTag().toString(), ModelBasicEntity[].class);
			} 
			
			if (!isRequired) {
				fieldValue = new ModelCustomFieldDataEditVo();
				fieldValue.CustomFieldId=fieldId;
				if (values!=null && values.length>0) {														
					fieldValue.Value="";					
					
					for (ModelBasicEntity v : values) {
						fieldValue.Value+=v.Id+",";
					}
					
					if (!fieldValue.Value.isEmpty()) {
						fieldValue.Value=CommonFunctions.removeLastChar(fieldValue.Value);
					}	
					
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - User - fieldValue.Value:" + fieldValue.Value);
				} else {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - User - fieldValue.Value.size()==0");
				}
																			
				lisCustomField.add(fieldValue);			
			}
			else {
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - User - customFieldData.isRequired=true");

				if (values!=null && values.length>0) {
					tv_values.setError(null);
					
					fieldValue = new ModelCustomFieldDataEditVo();
					fieldValue.CustomFieldId=fieldId;
					fieldValue.Value="";
					for (ModelBasicEntity v : values) {
						fieldValue.Value+=v.Id+",";
					}
					
					if (!fieldValue.Value.isEmpty()) {
						fieldValue.Value=CommonFunctions.removeLastChar(fieldValue.Value);
					}
					
					lisCustomField.add(fieldValue);
				}
				else {
					tv_values.setError(context.getString(R.string.customapp_requiredfield));
					error=true;					
				}	
			}
		}
		else if (customFieldType==14) {
			EditText et = (EditText) ll_customfields.findViewById(fieldId);
			
			// check se è valido il telefono
			boolean isNumberValid=true;
			try {							
				if (et.getText().toString().length()>0) {
					String finalNum="";
					
					String num=et.getText().toString();
					// A leading "00" is turned into "+", so "0039..." is checked as "+39...".
					if (num.startsWith("00")) {
						finalNum="+"+num.substring(2);
					}
					else {
						finalNum=num;
					}
					
					isNumberValid=false;
					// Numbers without "+" are only checked for a length between 10 and 22
					// characters; those with "+" are checked by libphonenumber instead, and that
					// result replaces the length check.
					if (finalNum.length()>=10 && finalNum.length()<=22) {
						isNumberValid=true;
					}
					
					if (finalNum.startsWith("+")) {
					    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();     
						// The device country is passed as the default region; it matters only for
						// numbers without "+", which never get here.
						isNumberValid = phoneUtil.isValidNumber(phoneUtil.parse(finalNum, Locale.getDefault().getCountry()));
					}	
					
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - preparaCustomFieldDatasToSaveInternal - isNumberValid: " + isNumberValid);
					
					if (!isNumberValid) {
						et.setError(context.getString(R.string.phonenumber_error));
						error=true;
					}
					else {
						et.setError(null);
					}
				}
			} catch (NumberParseException e) {
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - preparaCustomFieldDatasToSaveInternal - NumberParseException was thrown. e:" + e);
				et.setError(context.getString(R.string.phonenumber_error));
				error=true;
			}						
			
			
			// A phone field with an invalid number is never added to lisCustomField; an empty one
			// passes validation and is then handled as required or optional.
			if (!error) {					
				if (!isRequired) {
					fieldValue = new ModelCustomFieldDataEditVo();
					fieldValue.CustomFieldId=fieldId;				
					fieldValue.Value=et.getText().toString();
					
					lisCustomField.add(fieldValue);
				}
				else {
					if (!et.getText().toString().isEmpty()) {
						et.setError(null);
						fieldValue = new ModelCustomFieldDataEditVo();
						fieldValue.CustomFieldId=fieldId;				
						fieldValue.Value=et.getText().toString();
						
						lisCustomField.add(fieldValue);
					}
					else {
						et.setError(context.getString(R.string.customapp_requiredfield));
						error=true;
					}				
				}		
			}
		}
		else if (customFieldType==22) {
			MultiSpinner msp = (MultiSpinner) ll_customfields.findViewById(fieldId);			
			
			String spinnerSelectedItems = "";
			if (msp.getTag()!=null) {
				// The tag must be a String here; another type makes this cast throw.
				spinnerSelectedItems = (String) msp.getTag();
			} else {
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - tv_values.getTag() == null");
			}
			
			
			if (!isRequired) {
				fieldValue = new ModelCustomFieldDataEditVo();
				fieldValue.CustomFieldId=fieldId;				

				if (!TextUtils.isEmpty(spinnerSelectedItems)) {
					fieldValue.Value=spinnerSelectedItems;				
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - fieldValue.Value:" + fieldValue.Value);
				} else {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper preparaCustomFieldDatasToSaveInternal - customFieldType:" + customFieldType + " - fieldValue.Value.size()==0");
				}
																					
				lisCustomField.add(fieldValue);
			}
			else {
				if (!TextUtils.isEmpty(spinnerSelectedItems)) {
					msp.setError(null);
					
					fieldValue = new ModelCustomFieldDataEditVo();
					fieldValue.CustomFieldId=fieldId;
					fieldValue.Value=spinnerSelectedItems;
					
					lisCustomField.add(fieldValue);							
				}
				else {				
					msp.setError(context.getString(R.string.customapp_requiredfield));
					error=true;
				}			
			}
		}

		// True means at least one error was set on a view in this field; false does not mean a
		// value was added.
		return error;
	}
	
	/**
	 * Validates every field in lisCustomFieldData and appends their values to lisCustomField; all
	 * fields are visited even after an error so that every invalid view shows its message.
	 */
	public static Boolean preparaCustomFieldDatasToSaveForEdit(Activity context, LinearLayout ll_customfields, List<ModelCustomFieldDatas> lisCustomFieldData, List<ModelCustomFieldDataEditVo> lisCustomField) {
		Boolean error=false;
		
		// A null list means no custom fields, which is not an error.
		if (lisCustomFieldData==null) {
			return error;
		}
		
		for (ModelCustomFieldDatas customFieldData : lisCustomFieldData) {
			// Each field's CustomFieldId must also be the id of its view inside ll_customfields,
			// or findViewById returns null.
			if (preparaCustomFieldDatasToSaveInternal(context, ll_customfields, lisCustomField, customFieldData.CustomFieldType, customFieldData.IsRequired, customFieldData.CustomFieldId)) {
				error=true;
			}											
		}
		
		return error;		
	}
	
	/**
	 * Same as the edit variant but reads type, required flag and id from the field definitions
	 * rather than saved data.
	 */
	public static Boolean preparaCustomFieldDatasToSaveForCreate(Activity context, LinearLayout ll_customfields, List<ModelCustomFields> lisCustomFields, List<ModelCustomFieldDataEditVo> lisCustomField) {
		Boolean error=false;
		
		if (lisCustomFields==null) {
			return error;
		}
		
		for (ModelCustomFields customFieldData : lisCustomFields) {
			// Definitions use Id as the view id, so the layout must have been built with those
			// ids.
			if (preparaCustomFieldDatasToSaveInternal(context, ll_customfields, lisCustomField, customFieldData.Type, customFieldData.Required, customFieldData.Id)) {
				error=true;
			}											
		}
		
		return error;		
	}
}
