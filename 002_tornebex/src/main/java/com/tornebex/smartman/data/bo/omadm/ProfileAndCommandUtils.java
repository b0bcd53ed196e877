/*
 * Converts a DMProfile to and from XML with the Simple XML Persister, and turns a profile's saved
 * option sets into a flat array of OmaDmCommand objects. createCommandsFromProfile first emits a
 * Clean command on the base node of every option allowing more than one set. It then walks the
 * saved sets in sorted order, wrapping each set's commands in Sequence_start/Sequence_end markers,
 * with an Add of a "smartMan"+setId runtime node for multi-set options. Each value in a set goes
 * through createCommand, which picks a branch by the setting's field kind and expands auto
 * settings through createCommandFromAutoSetting against the same runtime node path.
 */
package com.tornebex.smartman.data.bo.omadm;

import com.tornebex.smartman.data.bo.OmaDmCommand;
import com.tornebex.smartman.data.bo.OmaDmCommandParameter;
import com.tornebex.smartman.data.bo.exception.OmaDmProfileException;
import com.tornebex.smartman.data.bo.omadm.description.AutoSetting;
import com.tornebex.smartman.data.bo.omadm.description.OptionDescription;
import com.tornebex.smartman.data.bo.omadm.description.SelectionDescription;
import com.tornebex.smartman.data.bo.omadm.description.SettingsDescription;
import com.tornebex.smartman.data.dao.OmaDmProfileDTO;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ProfileAndCommandUtils {

	/**
	 * The runtime node name is this prefix followed by the set id; createCommandsFromProfile and
	 * the option-set reference branch of createCommand both build it this way, so they must stay
	 * in step.
	 */
	public static final String RUNTIME_NAME_PREFIX = "smartMan";
	public static final String COMMAND_ATOMIC_START = "Atomic_start";
	public static final String COMMAND_ATOMIC_END = "Atomic_end";
	
	public static final String COMMAND_SEQUENCE_START = "Sequence_start";
	public static final String COMMAND_SEQUENCE_END = "Sequence_end";

	public static final String COMMAND_CLEAN = "Clean";
	public static final String FORMAT_NODE = "node";
	public static final String FORMAT_INT = "int";
	public static final String FORMAT_CHR = "chr";
	/**
	 * Prefix for every option node path; the runtime-object-id branch of
	 * createCommandFromAutoSetting strips it again.
	 */
	public static final String ROOT = "./";
	
	/**
	 * Any exception from Persister.read, whether malformed XML or a mapping mismatch, is wrapped
	 * in OmaDmProfileException with the cause kept.
	 */
	public static DMProfile getDMProfileFromXml(String xml) throws OmaDmProfileException {
	    Serializer ser = new Persister();
	    try {
			DMProfile profile = ser.read(DMProfile.class, xml);
			return profile;
		} catch (Exception e) {
			throw new OmaDmProfileException("could not convert xml to DMProfile", e);
		}
	    
	    
	}
	/**
	 * The Persister writes into an in-memory StringWriter, and its text is returned only if
	 * writing succeeded.
	 */
	public static String getXmlFromDMProfile(DMProfile profile) throws OmaDmProfileException{
		
		StringWriter writer = new StringWriter();
		
		try{
		    Serializer serializer = new Persister();
		    serializer.write(profile, writer);
		}catch(Exception ex){
			throw new OmaDmProfileException("Could not convert DMProfile to xml", ex);
		}
		
		return writer.toString();
		
	}
	
	
	/**
	 * creates an array of OmaDmCommand from a given OmaDmProfileDTO
	 */
	public static OmaDmCommand[] createCommandsFromProfile(OmaDmProfileDTO omaDmProfile) throws IllegalArgumentException, OmaDmProfileException {
		
		// The DTO keeps the profile as XML in its value, which is parsed and handed to the
		// DMProfile overload.
		String xml = omaDmProfile.getValue();
		DMProfile profile = getDMProfileFromXml(xml);
		return createCommandsFromProfile(profile);
		
		
	}
	/**
	 * creates an array of OmaDmCommand from a given DMProfile
	 */
	public static OmaDmCommand[] createCommandsFromProfile(DMProfile profile) throws IllegalArgumentException {
		

		List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>();
		
		
		Map<Integer, OptionSet> sets = profile.getSavedSets();
		// With no saved sets, an empty array is returned and not even the Clean commands are
		// produced.
		if(sets == null || sets.size() <= 0){
			return commands.toArray(new OmaDmCommand[commands.size()]);
		}
		List<OptionSet> setList = new ArrayList<OptionSet>(sets.values());
		// The order of the sequences follows OptionSet's own compareTo.
		Collections.sort(setList);
		
		
		
		//clean the whole runtime objects(free all)
		for(OptionDescription desc : profile.getOptions().values()){
			// Every option that may hold several sets gets its base node cleaned, e.g. "./" +
			// node, before any set adds runtime instances under it.
			if(desc.getMaxAllowedSets() > 1){
				
				OmaDmCommand cleanCommand = new OmaDmCommand();
				cleanCommand.setName(COMMAND_CLEAN);
				OmaDmCommandParameter[] cleanParams = new OmaDmCommandParameter[1];
				
				cleanParams[0] = new OmaDmCommandParameter();
				cleanParams[0].setNode(ROOT + desc.getDmOptionNode());
				
				cleanCommand.setParameter(cleanParams);
				commands.add(cleanCommand);
			}
		}
		
		for(OptionSet currentSet : setList){
			
			List<OmaDmCommand> tmpCommands = new ArrayList<OmaDmCommand>();
			
			OmaDmCommand startAtomic = new OmaDmCommand();
			startAtomic.setName(COMMAND_SEQUENCE_START);
			tmpCommands.add(startAtomic);
			
			
			StringBuilder runtimeNodeBuilder = new StringBuilder();
			
			// The set's options id selects its option description; the option node becomes the
			// start of the path for all of this set's commands.
			OptionDescription optionDescription = profile.getOptions().get(currentSet.getOptionsID());
			runtimeNodeBuilder.append(ROOT + optionDescription.getDmOptionNode());
			
			
			
			// Example: option node "Foo" and set id 3 give runtime node "./Foo/smartMan3", created
			// with format "node"; a single-set option writes straight under "./Foo".
			if(optionDescription.getMaxAllowedSets() > 1){
				//create a runtime instance if more than one set is allowed
				runtimeNodeBuilder.append("/" + RUNTIME_NAME_PREFIX + currentSet.getSetId());
				
				OmaDmCommand runtimeCreation = new OmaDmCommand();
				runtimeCreation.setName("Add");
				
				OmaDmCommandParameter[] runtimeParams = new OmaDmCommandParameter[1];
				
				runtimeParams[0] = new OmaDmCommandParameter();
				runtimeParams[0].setNode(ROOT + optionDescription.getDmOptionNode() + "/" + RUNTIME_NAME_PREFIX + currentSet.getSetId());
				runtimeParams[0].setFormat(FORMAT_NODE);
				runtimeCreation.setParameter(runtimeParams);
				tmpCommands.add(runtimeCreation);
			}
			Map<Integer, Value> values = currentSet.getValues();
			
			
			List<Integer> valueKeys = new ArrayList<Integer>(values.keySet());
			
			
			Map<Integer, SettingsDescription> descriptions = optionDescription.getSettingsDescription();
			
			// Values are handled in ascending setting-id order, so the commands inside a sequence
			// follow that order.
			Collections.sort(valueKeys);
			
			for(Integer valueKey : valueKeys){
				
				
				
				SettingsDescription currentSetting = descriptions.get(valueKey);
				
				// dmPath is appended to the runtime node with no separator, so "./Foo/smartMan3"
				// plus "/Bar" gives "./Foo/smartMan3/Bar".
				tmpCommands.addAll(createCommand(currentSetting, values.get(valueKey), runtimeNodeBuilder.toString(), profile));
				
			}
		
			OmaDmCommand endAtomic = new OmaDmCommand();
			endAtomic.setName(COMMAND_SEQUENCE_END);
			tmpCommands.add(endAtomic);
			
		
			//only add commands, if the sequence has more than two commands!
			if(tmpCommands.size() > 2){
				commands.addAll(tmpCommands);
			}
		}
		
		
		return commands.toArray(new OmaDmCommand[commands.size()]);
	}
	

	/**
	 * creates a list of OmaDmCommand from the setting description and the value for one settings field
	 */
	private static List<OmaDmCommand> createCommand(SettingsDescription settingDescription, Value value, String runtimeNode, DMProfile profile){
		
		// Only the first matching field-kind check runs, and in every branch that adds commands
		// the auto-setting commands come before the setting's own command.
		List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>();
		
		
		
		// A text field adds the setting's own command, whose single parameter carries the entered
		// text with the setting's format and type.
		if(settingDescription.isTextField()){
			//collect all autosettings
			if(settingDescription.getAutoSettings() != null && settingDescription.getAutoSettings().size() > 0){
				commands.addAll(createCommandFromAutoSetting(settingDescription.getAutoSettings(), value.getTextFieldValue(), runtimeNode));
			}
			
			OmaDmCommand command = new OmaDmCommand();
			command.setName(settingDescription.getCommand());
			
			OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
			params[0] = new OmaDmCommandParameter();
			
			params[0].setNode(runtimeNode + settingDescription.getDmPath());
			params[0].setValue(value.getTextFieldValue());
			params[0].setFormat(settingDescription.getValueFormat());
			params[0].setType(settingDescription.getType());
			
			
			command.setParameter(params);
			
			commands.add(command);
		}else if(settingDescription.isTextAreaField()){
			//collect all autosettings
			if(settingDescription.getAutoSettings() != null && settingDescription.getAutoSettings().size() > 0){
				commands.addAll(createCommandFromAutoSetting(settingDescription.getAutoSettings(), value.getTextAreaValue(), runtimeNode));
			}
			
			// Same shape as the text-field branch, but fed the text-area value.
			OmaDmCommand command = new OmaDmCommand();
			command.setName(settingDescription.getCommand());
			
			OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
			params[0] = new OmaDmCommandParameter();
			
			params[0].setNode(runtimeNode + settingDescription.getDmPath());
			params[0].setValue(value.getTextAreaValue());
			params[0].setFormat(settingDescription.getValueFormat());
			params[0].setType(settingDescription.getType());
			
			
			command.setParameter(params);
			
			commands.add(command);
		}else if(settingDescription.isSelectOneField()){
			// Select-one adds no command of its own; the chosen selection's value string feeds
			// both the setting's and the selection's auto settings.
			SelectionDescription desc = null;
			//get selected selections description from given  value-index
			for(SelectionDescription tmpDesc : settingDescription.getSelectOneSelections()){
				// intValue is compared because == on two Integer objects would test identity, not
				// the number.
				if(tmpDesc.getSelectionID().intValue() == value.getSelectOneValue().intValue()){
					desc = tmpDesc;
					break;
				}
			}
			
			//collect all autosettings
			if(settingDescription.getAutoSettings() != null && settingDescription.getAutoSettings().size() > 0){
				commands.addAll(createCommandFromAutoSetting(settingDescription.getAutoSettings(), desc.getSelectionValue(), runtimeNode));
			}
			if(desc.getAutoSettings() != null && desc.getAutoSettings().size() > 0){
				commands.addAll(createCommandFromAutoSetting(desc.getAutoSettings(), desc.getSelectionValue(), runtimeNode));
			}
			
			
			
			return commands;
		}else if(settingDescription.isSelectManyField()){
			
			//collect all autosettings
			if(settingDescription.getAutoSettings() != null && settingDescription.getAutoSettings().size() > 0){
				// Select-many setting-level auto settings get a null value, so only fixed auto
				// values or runtime-object-id settings give them content.
				commands.addAll(createCommandFromAutoSetting(settingDescription.getAutoSettings(), runtimeNode));
			}
			
			
			
			//get the selected selections description by their id's
			//check against the value array
			for(Integer i : value.getSelectManyValues()){
				
				SelectionDescription desc = null;
				//get selected selections description from given  value-index
				for(SelectionDescription tmpDesc : settingDescription.getSelectOneSelections()){
					if(tmpDesc.getSelectionID().intValue() == i.intValue()){
						desc = tmpDesc;
						break;
					}
				}
				if(desc.getAutoSettings() != null && desc.getAutoSettings().size() > 0){
					commands.addAll(createCommandFromAutoSetting(desc.getAutoSettings(), desc.getSelectionValue(), runtimeNode));
				}
				
				
			}
			return commands;
			
			
		}else if(settingDescription.isSelectOptionSetField()){
			
			//reference the runtime node of the selected option set
			if(value.getSelectOptionSetValue() > -1 && profile.getSavedSets().get(value.getSelectOptionSetValue()) != null){
				
				OptionDescription src = profile.getOptions().get(settingDescription.getSelectOptionID());
				// Example: referenced option node "Bar" and set 5 give "Bar/smartMan5", the
				// runtime node added for set 5 without its "./" prefix.
				String nodeValue = src.getDmOptionNode() + "/" + RUNTIME_NAME_PREFIX + value.getSelectOptionSetValue();
				
				OmaDmCommand command = new OmaDmCommand();
				command.setName(settingDescription.getCommand());
				
				OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
				params[0] = new OmaDmCommandParameter();
				
				params[0].setNode(runtimeNode + settingDescription.getDmPath());
				params[0].setValue(nodeValue);
				params[0].setFormat(settingDescription.getValueFormat());
				params[0].setType(settingDescription.getType());
				
				
				command.setParameter(params);
				
				
				//collect all autosettings
				if(settingDescription.getAutoSettings() != null && settingDescription.getAutoSettings().size() > 0){
					commands.addAll(createCommandFromAutoSetting(settingDescription.getAutoSettings(), nodeValue, runtimeNode));
				}
				
				
				commands.add(command);
			}
		}else if(settingDescription.isSelectRcsMoPackageField()){
			
			
			//collect all autosettings
			if(settingDescription.getAutoSettings() != null && settingDescription.getAutoSettings().size() > 0){
				// This overload sends a null value to the auto settings.
				commands.addAll(createCommandFromAutoSetting(settingDescription.getAutoSettings(), runtimeNode));
			}
			
			OmaDmCommand command = new OmaDmCommand();
			command.setName(settingDescription.getCommand());
			
			OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
			params[0] = new OmaDmCommandParameter();
			
			params[0].setNode(runtimeNode + settingDescription.getDmPath());
			// The parameter carries a package reference in place of a value.
			params[0].setRcsMoRef(value.getSelectRcsMoPackageValue());
			params[0].setFormat(settingDescription.getValueFormat());
			params[0].setType(settingDescription.getType());
			
			
			command.setParameter(params);
		
			
			// The auto-setting commands above are kept even when no package is chosen; only the
			// setting's own command is dropped.
			if(value.getSelectRcsMoPackageValue() != null){
				commands.add(command);
			}
			
		}
		
		return commands;
	}

	
	/**
	 * creates a list of omadm commands from auto settings
	 * also used for selections..that's why the settings has to be a list
	 * @param settings a list of auto settings
	 * @param value value used when the setting has neither an auto value nor a runtime object id
	 * @param runtimeNode needed for path generation 
	 * @return list of created commands
	 */
	private static List<OmaDmCommand> createCommandFromAutoSetting(List<AutoSetting> settings, String value, String runtimeNode){
		List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>();
		
		// Each auto setting yields exactly one command with one parameter, in list order.
		for(AutoSetting setting : settings){
			
			OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
			params[0] = new OmaDmCommandParameter();
			
			params[0].setNode(runtimeNode + setting.getDmPath());
			params[0].setFormat(setting.getValueFormat());
			params[0].setType(setting.getType());
			
			// A fixed auto value wins, then the runtime object id, then the passed value.
			if(setting.getAutoValue()){
				params[0].setValue(setting.getValue());
			}else if(setting.getRuntimeObjectID()){
				// replaceFirst takes a regex, but each runtime node begins with ROOT, so the first
				// match is that prefix: "./Foo/smartMan3" becomes "Foo/smartMan3".
				params[0].setValue(runtimeNode.replaceFirst(ROOT,""));
			}else{
				params[0].setValue(value);
			}
			
			
			
			OmaDmCommand command = new OmaDmCommand();
			command.setName(setting.getCommand());
			command.setParameter(params);
			commands.add(command);
		}
		return commands;
		
	}
	/**
	 * Used where no field value applies, so only fixed or runtime-object-id auto settings produce
	 * a value.
	 */
	private static List<OmaDmCommand> createCommandFromAutoSetting(List<AutoSetting> settings, String runtimeNode){

		return createCommandFromAutoSetting(settings, null, runtimeNode);
		
	}
	
}
