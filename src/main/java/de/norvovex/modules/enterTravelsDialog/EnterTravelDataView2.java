package de.norvovex.modules.enterTravelsDialog;

import com.infodesire.v20.J;
import com.infodesire.v20.ajax.extjs.ListLoader;
import com.infodesire.v20.ajax.extjs.ListMaster;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.cache.DocumentPool;
import com.infodesire.v20.cache.DocumentPoolConfig;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.FieldValidity;
import com.infodesire.v20.document.LoadContext;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.CollectionField;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.impl.DocumentBasedField;
import com.infodesire.v20.gui.ListStyle;
import com.infodesire.v20.gui.RapidView;
import com.infodesire.v20.gui.Rows;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.cgi.list.ColumnConfig;
import com.infodesire.v20.gui.cgi.list.ColumnType;
import com.infodesire.v20.gui.cgi.list.CurrentlyOpenedEntry;
import com.infodesire.v20.gui.cgi.list.EditorType;
import com.infodesire.v20.gui.cgi.list.ListColumn;
import com.infodesire.v20.gui.cgi.list.ListConfig;
import com.infodesire.v20.gui.cgi.list.config.SimpleColumnConfig;
import com.infodesire.v20.gui.gui5.GUI5;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.gui.gui5.views.NewDocumentLink;
import com.infodesire.v20.gui.layouts.base.TemplateBasedButtons;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.Language;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizeableChain;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.SortOrder;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.projectile.ProjectileImpl;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnterTravelDataView2 extends View {
	private final static Gui5Ref REF = new Gui5Ref("EnterTravelData");
	private final static String RAV_FILE = "EnterTravelData2.rav";
	private final static String TRAVEL="Travel";
	
	//list of types of subdocuments shown - receipts, drives, foods, travel itemization
	public static final List<String> SUPPORTED_SUBDOCUMENT_TYPES = 
		new ArrayList<String>();
	
	static {
		SUPPORTED_SUBDOCUMENT_TYPES.add("Receipt");
		SUPPORTED_SUBDOCUMENT_TYPES.add("Drive");
		SUPPORTED_SUBDOCUMENT_TYPES.add("Food");
		SUPPORTED_SUBDOCUMENT_TYPES.add("TravelProjectPart");
	}

	private static List<String> usedSubdocumentTypes = null;
	
	//the set of entered travels- and the subdocuments entered for this travel
	private Map<Document, Map<String, Rows>> enterTravelData = new HashMap<>();

	//default table size
	private static final int DEFAULT_INITIAL_TRAVELS = 5;
	private static final int DEFAULT_INITIAL_SUB_DOCUMENTS = 5;
	
	private boolean singleEmployee = false;
	private Document document;
	private Rows travels;
	//remembered change states of documents marked as to be inserted
	private Map<Document, ChangeState> documentChangeStates = new HashMap<>();
	//currently selected travel
	private Document selectedTravel = null;
	private Map<Document, Integer> travelIndexes = new HashMap<>();

	//Config document
	private Document config;
	
	//mapping between document types and theirs list tables columns lists 
	//to validate only documents with changes in these columns
	private Map<String, List<ListColumn>> documentColumns = new HashMap<>();
	
	static {
		usedSubdocumentTypes = null;
	}
	
	public EnterTravelDataView2(Application application, boolean singleEmployee) {
		super(application, REF);

		this.singleEmployee = singleEmployee;
		
		document = getDocument();
		
		EnterTravelsDialog module = (EnterTravelsDialog) Server.getServer().getModule("EnterTravels");
		// Without the EnterTravels module, the constructor builds no documents and no page. Config
		// then stays null, and the other methods would fail.
		if (module!=null) {
			//read config
			config = ((DocumentBasedEnterTravelsConfig)module.getConfig()).getDocument();
			
			// The used types are stored in a static field and shared by every instance. Each new
			// view overwrites them from the config, and an empty or missing setting falls back to
			// all supported types.
			usedSubdocumentTypes = new ArrayList<>();
			if (!config.hasValue("UsedSubDocuments") || config.getValue("UsedSubDocuments").isNull()) {
				usedSubdocumentTypes = SUPPORTED_SUBDOCUMENT_TYPES;
			} else {
				// A type is kept only when it has a template and appears in the supported list.
				// Any other type is logged and ignored.
				for (String type : J.tokenize(config.stringValue("UsedSubDocuments"), ",")) {
					if (application.getTemplate(type)!=null && SUPPORTED_SUBDOCUMENT_TYPES.contains(type)) {
						usedSubdocumentTypes.add(type);
					} else {
						application.log("Unsupported document type for EnterTravelDataView2: '" + type + "'");
					}
				}
			}
	
			createDocuments();
			
			setup();
			
			setActionListener(new ActionListenerHelper(this));
		}
	}

	//sets up the whole page according to currently entered and selectedTravel values 
	public void setup() {
		// The page and the document are rebuilt from scratch on every call, and the data kept in
		// enterTravelData and travels is put back in.
		clear();
		document.clear();
		
		RapidView rapidView = null;
		
		Set<String> ravDefinitions = new HashSet<>();
		for (String subDocumentType : usedSubdocumentTypes) {
			ravDefinitions.add("Show" + subDocumentType);
		}
		
		try {
			rapidView = new RapidView(application, this, RAV_FILE, 
					ravDefinitions);
		} catch (IOException ex) {
			application.log(ex);
			throw new RuntimeException("Cannot load rav file: " 
					+ RAV_FILE + " Reason: " + ex.getMessage());
		}
		
		rapidView.install(this);
		
		//travel number label
		for (ViewComponent viewComponent : getForName("CurrentlyEditedTravel").values()) {
			if (viewComponent instanceof LabelComponent) {
				((LabelComponent)viewComponent).setCaption("" + travelIndexes.get(selectedTravel));
				((LabelComponent)viewComponent).setBold(true);
				break;
			}
		}

		//create travel collection field
		createCollectionField(TRAVEL);
		document.setValue(TRAVEL, travels.getList());
        //read some caption bits to caption this travel data documents
        //travel index and the phrase 'Travels'
		String ofStatement = Phrase.of("", Loc.name(TRAVEL)).toString(application);
		ofStatement += " " + travelIndexes.get(selectedTravel);
		
		//For selected travel - create document fields for all allowed subitems
		//set the documents with entered data for lists
		Map<String, Rows> subDocsMap = enterTravelData.get(selectedTravel);
		for (String subDocumentType : usedSubdocumentTypes) {
			//create the dialog fields for existing document types
			createCollectionField(subDocumentType);
			//set the entered sub-documents as field value
			ValueList subDocs = subDocsMap.get(subDocumentType).getList();
			document.setValue(subDocumentType, subDocs);
			//update the grid with the sub-documents
			if (application.gui5()) {
				// The grid is refreshed from an empty value list to the current rows, so all of
				// them are redrawn.
				GUI5.updateGrid((Gui5Application) application, this, 
						subDocumentType, new ValueList(), subDocs, true);
			}
			
			//change caption with travel number
			for (ViewComponent viewComponent : getForName(subDocumentType+"L").values()) {
				if (viewComponent instanceof LabelComponent) {
					String caption = Loc.name(2, subDocumentType).toString(application);
					((LabelComponent)viewComponent)
						.setCaption(caption + ofStatement);
					break;
				}
			}
		}
		
		//ensure View is redrawn
		redisplay(false, true);
	}
	
	// always opens the edit view as for an existing row
	@Override
	public Gui5EnabledView createEditRowView(NewDocumentLink newLink, boolean newRow) {
		// The edit view is always opened with newRow set to false, even for a new row.
		return super.createEditRowView(newLink, false);
	}

	//creates rows documents before we create view and start fill it
	private void createDocuments() {
		travels = new Rows(getRef(), TRAVEL, application.gui5());

		Document defaultVehicle = null;
		if (config.hasValue("DefaultVehicle") 
				&& !config.getValue("DefaultVehicle").isNull()) {
			try {
				defaultVehicle = 
						application.load(config.get("DefaultVehicle").documentLinkValue());
			} catch (DataNotFoundException e) {
				application.log(e);
			}
		}
		
		int initialTravels = 0;
		if (!config.hasValue("InitialLines") 
				|| config.getValue("InitialLines").isNull()) {
			initialTravels = DEFAULT_INITIAL_TRAVELS;
		} else {
			initialTravels = config.intValue("InitialLines");
		}
		//create empty travels
		for (int t=0; t<initialTravels; t++) {
			Document travelDoc = application.create(TRAVEL);
			// Travel numbers start at 1, for the labels and messages. The map is keyed by Document
			// object, and an Integer is stored for each travel.
			travelIndexes.put(travelDoc, new Integer(t+1));
			
			if (singleEmployee) {
				if (travelDoc.isEnabled("Employee")) {
					travelDoc.setProperty("Employee", "Enabled", new Value(false));
				}
			}
			
			// Only the first travel is preset. All its fields except Project, TimeBegin and
			// TimeEnd are disabled, and the configured flat rate, purpose and counter account are
			// filled in.
			if (t==0 
					&& config.hasValue("PresetFieldsInFirstTravel") 
					&& config.booleanValue("PresetFieldsInFirstTravel")) {
				if (travelDoc.hasValue("AllowOverlapping")) {
					travelDoc.setValue("AllowOverlapping", true);
				}
				
				for (int i=0; i<travelDoc.size(); i++) {
					String fieldName = travelDoc.getName(i);
					
					//disable all fields except these ones
					if (!fieldName.equals("Project") 
							&& !fieldName.equals("TimeBegin") 
							&& !fieldName.equals("TimeEnd")) { 
						travelDoc.setProperty(i, "Enabled", new Value(false));
					}
					
					if (fieldName.equals("FlatRate") 
							&& config.hasValue("FirstFlatRate") 
							&& !config.getValue("FirstFlatRate").isNull()) {
						DocumentLink link = 
								config.documentLinkValue("FirstFlatRate");
						// The temporary caption on the config link is cleared before the link is
						// stored in the travel.
						link.setTempCaption(null);
						travelDoc.setValue(i, link); //FirstFlatRate
					}
					
					if (fieldName.equals("Purpose") 
							&& config.hasValue("FirstPurpose") 
							&& !config.getValue("FirstPurpose").isNull()) {
						travelDoc.setValue(i, config.getValue("FirstPurpose"));
					}
					
					if (fieldName.equals("CounterAccount") 
							&& config.hasValue("FirstCounterAccount") 
							&& !config.getValue("FirstCounterAccount").isNull()) {
						DocumentLink link = 
								config.documentLinkValue("FirstCounterAccount");
						link.setTempCaption(null);
						travelDoc.setValue(i, link);
					}
					
					if (fieldName.equals("TimeBegin") 
							|| fieldName.equals("TimeEnd")) {
						//set to the first day of the current month
						DateTime monthBegin = new DateTime(0L);
						//set day=1
						monthBegin.set(Calendar.DAY_OF_MONTH, 1);
						//set month and year - take them from current month
						monthBegin.set(Calendar.MONTH, application.now().get(Calendar.MONTH));
						monthBegin.set(Calendar.YEAR, application.now().get(Calendar.YEAR));
						//set hour to 0
						monthBegin.set(Calendar.HOUR_OF_DAY, 0);
						
						travelDoc.setValue(i, monthBegin);
					}
				}
			}
			
			// Prefilled values are marked untouched and unchanged, so these rows do not count as
			// needing to be saved until the user edits them.
			travelDoc.setUntouched();
			travelDoc.setUnchanged();
			travels.addRow(travelDoc);

			//for this travel, create initial sub-documents
			Map<String, Rows> subDocsMap = new HashMap<>();
			
			for (String subDocumentType : usedSubdocumentTypes) {
				Rows subDocs = new Rows(getRef(), subDocumentType, application.gui5());
				
				int initialSubDocuments = 0; 
				String initialField = "Initial" + subDocumentType + "s";
				if (!config.hasValue(initialField) 
						|| config.getValue(initialField).isNull()) {
					initialSubDocuments = DEFAULT_INITIAL_SUB_DOCUMENTS;
				} else {
					initialSubDocuments = config.intValue(initialField);
				}
				
				for (int i=0; i<initialSubDocuments; i++) {
					Document subDoc = application.create(subDocumentType);
					
					//create drive with default vehicle
					if (subDocumentType.equals("Drive") 
							&& defaultVehicle!=null) {
						subDoc.setValue("CarCharacteristic", new Value(defaultVehicle));
					}
					
					subDoc.setUntouched();
					subDoc.setUnchanged();
					subDocs.addRow(subDoc);
				}
				
				subDocsMap.put(subDocumentType, subDocs);
			}
			
			//set list of subinfos as value for supported by travel item
			enterTravelData.put(travelDoc, subDocsMap);
		}
		
		//select the first travel
		selectedTravel = travels.getDocument(0);
	}

	/**
	 * Creates an editor grid list field for the given document type
	 * @param documentType the document type which is shown in this list document template
	 */
	private void createCollectionField(String documentType) {
		//collection value
		document.addValue(documentType, (byte) 7);
		CollectionField collectionField = new CollectionField(document, 
				documentType);
		collectionField.setStyle(ListStyle.EditorGrid);
		collectionField.hideAllTools();
		collectionField.setAllowedDocumentType(documentType);
		//not enabled
		collectionField.setEnabled(false);
		
		//initialize list
		FieldComponent gridField = (FieldComponent) getFromTab("0", documentType);

		ListConfig listConfig = new ListConfig();
		listConfig.setShowCheckBox(false);
		listConfig.setButtons(new TemplateBasedButtons(
			new DocumentBasedField(document, documentType)));
		// Only the travel grid is clickable, and a click on a row fires the SelectTravel action.
		// Sub-document grids cannot be clicked.
		if (!documentType.equals(TRAVEL)) {
			listConfig.setRowsClickable(false);
		} else {
			listConfig.setOpenAction("actionEvent:SelectTravel");
		}
		listConfig.setShowPagingControls(false);
		listConfig.setShowQuicksearch(false);
		gridField.setListConfig(listConfig);

		gridField.setColumnConfig(generateColumnConfig(application.getTemplate(documentType)));
	}

	private class CurrentRowContext implements LoadContext {
		String documentType; //document type for which this context is searched
		
		public CurrentRowContext(String documentType) {
			this.documentType = documentType;
		}
		
		@Override
		public Document getContextDocument(int gridRow) {
			// A negative grid row means there is no row context, and the method then returns null.
			// Sub-document rows are always looked up in the currently selected travel.
			if (gridRow>=0) {
				if (documentType.equals(TRAVEL)) {
					return travels.getDocument(gridRow);
				} else {
					Map<String, Rows> subDocsMap = enterTravelData.get(selectedTravel);
					Rows subDocs = subDocsMap.get(documentType);
					
					return subDocs.getDocument(gridRow);
				}
			}
			
			return null;
		}

		@Override
		public boolean isNull() {
			return false;
		}
	}
	
	private ColumnConfig generateColumnConfig(DocumentTemplate template) {
		SimpleColumnConfig scc = new SimpleColumnConfig(application);

		//fill list of columns
		String documentType = template.getType();
		String columnConfigField = "ColumnConfig" + documentType;
		List<String> columnNames = new ArrayList<>();

		//check if column config is set, generate list of columns
		if (config==null || !config.hasValue(columnConfigField) 
				|| config.getValue(columnConfigField).isNull()) {
			for (DocumentField field : template) {
				//get columns which are not defined as NullAllowed
				if (!field.getNullAllowed()) {
					columnNames.add(field.getName());
				}
			}
		} else {
			//take columns from config
			for (String columnName : J.tokenize(config.stringValue(columnConfigField), 
					",")) {
				columnNames.add(columnName);
			}
		}

		//instantiate column definitions from the fields specified for them		
		for (String columnName : columnNames) {
			if (!template.hasValue(columnName)) {
				continue;
			} else {
				DocumentField field = template.getField(columnName);
				
				ListLoader listLoader = ListMaster.createLoader(application, field, 
						new CurrentRowContext(documentType), true);
				
				ListColumn listColumn = 
						new ListColumn(columnName,
								field.getCaption(),
								SortOrder.UNSORTED,
								field,
								null,
								ColumnType.VALUE,
								null,
								false,
								EditorType.forField(field),
								listLoader);
				listColumn.setSortable(false);
				// A column with a list loader reloads its choices every time it is expanded, so
				// that choices that depend on the row follow the current row.
				if (listLoader != null) {
					listColumn.setForceLoadOnExpand(true);
				}
				scc.add(listColumn);
			}
		}
				
		//remember column definitions for particular document types for validation purpose
		documentColumns.put(documentType, scc.getColumns());

		return scc;
	}
	
	public void cancel(ActionEvent actionEvent, View view) {
		application.close(this);
	}

	public void selectTravel(ActionEvent actionEvent, View view) {
		//get value of clicked travel link
		Value displayDocument = CurrentlyOpenedEntry.getValue(application);
		// The clicked row's link is resolved back to the Document object, and that object must be
		// a key of enterTravelData and travelIndexes.
		selectedTravel = displayDocument.documentLinkValue().checkDocument();
		
		//set ChangeState
		if (selectedTravel.getChangeState()==ChangeState.Saved) {
			//set as need for updates
			selectedTravel.setChangeState(ChangeState.NeedUpdate);
		} else {
			//set as need for insert
			selectedTravel.setChangeState(ChangeState.NeedInsert);
		}
		
		//remember documents which are to be inserted
		for (int t=0; t<travels.size(); t++) {
			Document travel = travels.getDocument(t);
			
			ChangeState cs = travel.getChangeState();
			if (cs==ChangeState.NeedInsert) {
				documentChangeStates.put(travel, cs);
			}
			
			Map<String, Rows> subDocsMap = enterTravelData.get(travel);
			for (String subDocumentType : usedSubdocumentTypes) {
				for (Document subDoc : subDocsMap.get(subDocumentType)) {
					ChangeState cs2 = subDoc.getChangeState();
					if (cs2==ChangeState.NeedInsert) {
						documentChangeStates.put(subDoc, cs2);
					}
				}
			}
		}
		
		setup();
	}
	
	public void save(ActionEvent actionEvent, View view) throws Exception {
		addLogMessages();
		// Any validation error blocks the whole save, so no travel is saved if any row is invalid.
		if (hasLog()) {
			//error messages found - they were already added
			return;
		}
		
		String caption = Loc.name("Newly created travels").toString(application);
		//contains links to saved travels documents - will be shown after
		CollectionDocument createdTravels = new CollectionDocument(application, caption, false);
		
		// Sub-documents are saved only after their travel has saved successfully, because each one
		// needs the saved travel as its back link.
		for (Document travel : travels) {
			if (needSave(travel)) {
				if (travel.save(false)) {
					documentChangeStates.remove(travel);
					//add to collection document				
					createdTravels.addDocumentLink(new DocumentLink(travel.getDatastoreName(), 
							travel.getType(), travel.getId()));
					
					// The return value is ignored; the call is made only for its side effect
					// before the pool is used. The saved travel is then uncached so later loads
					// read the stored version.
					DocumentPoolConfig.getInstance();
					DocumentPool documentPool = DocumentPool.getInstance();
					documentPool.uncache(application.getClientId(), 
							travel.createDocumentLink());
					
					String backLinkTravel = "Travel";
					Map<String, Rows> subDocsMap = enterTravelData.get(travel);
					for (String subDocumentType : usedSubdocumentTypes) {
						for (Document subDoc : subDocsMap.get(subDocumentType)) {
							if (needSave(subDoc)) {
								//set link to saved travel
								subDoc.setValue(backLinkTravel, new Value(travel));
								// Every sub-document type except TravelProjectPart gets an auto
								// number before it is saved.
								if (!subDocumentType.equals("TravelProjectPart")) {                                    						
									subDoc.autoNumber(subDocumentType);
                                }
								if (subDoc.save(false)) {
									documentChangeStates.remove(subDoc);
								} else {
									DocumentValidity subValidity = subDoc.getValidity();
									if (subValidity != null) {
										addLog(subValidity.createLog(application), true, false);
									}
								}
							}
						}
					}
				} else {
					DocumentValidity validity = travel.getValidity();
					if (validity != null) {
						addLog(validity.createLog(application), true, false);
					}
				}
			}
		}
		
		//after creation - re-set up page or close it
		if (createdTravels.getDocumentCount()>0) {
			if (hasLog() || !config.hasValue("AutomaticClosingOnSave") 
					|| !config.booleanValue("AutomaticClosingOnSave"))
			{
				setup();
			} else {
				application.close(this);
			}
			application.show(createdTravels);
		}
	}

	private void addLogMessages() {
		//first clean old log messages
		removeLog();
		
		for (Document travel : travels) {
			int travelIndex = travelIndexes.get(travel);
			
			validateDocument(travel, travelIndex, travelIndex);

			Map<String, Rows> subDocsMap = enterTravelData.get(travel);
			for (String subDocumentType : usedSubdocumentTypes) {
				Rows subDocs = subDocsMap.get(subDocumentType);
				
				boolean duplicateProject = false;
				Set<Value> projectSet = new HashSet<>();
				double travelProjectPartSum = 0;
				MemoryLog travelProjectPartLog = new MemoryLog(application);
				for (int i=0; i<subDocs.size(); i++) {
					Document subDoc = subDocs.getDocument(i);
					
					validateDocument(subDoc, travelIndex, i);

					// Only TravelProjectPart rows that will be saved take part in the
					// duplicate-project and percentage checks.
					if (subDocumentType.equals("TravelProjectPart") 
							&& needSave(subDoc)) {
						if (!subDoc.getValue("Project").isNull()) {
							if (projectSet.contains(subDoc.getValue("Project"))) {
								duplicateProject = true;
							} else {
								projectSet.add(subDoc.getValue("Project"));
							}
						}
						// A null Percentage is simply added as read. The check below fires when
						// the percentages add up to more than 100, for example 60 + 50 = 110.
						travelProjectPartSum += subDoc.doubleValue("Percentage");
					}
				}
				
				LocalizeableChain messageBegin = 
						Loc.name("Travel").append(" ", travelIndex).append(", ", 
								Loc.name(subDocumentType));
				if (duplicateProject) {
					LocalizeableChain message = Loc.error("Cannot create more "
							+ "than one $0 for one $1", Loc.name("Document"), 
							Loc.name("Project"));
					message.prepend(": ", messageBegin);
					travelProjectPartLog.error(message);
				}
				if (travelProjectPartSum>100) {
					LocalizeableChain message = Loc.error("The sum of percentages"
							+ " for the travel parts may not exceed 100%");
					message.prepend(": ", messageBegin);
					travelProjectPartLog.error(message);
				}
				//add log messages into the resulting one, if any
				if (travelProjectPartLog.hasErrors()){
					addLog(travelProjectPartLog, true, false);
				}
				
				//check that the number of foods per employee covers the 
				//receipts with the configured description
				if (subDocumentType.equals("Food")) {
					//compare receipts and foods
					Rows receipts = enterTravelData.get(travel).get("Receipt");
					
					String missingFoodsMessage = receipts != null ? getMissingFoodsMessage(receipts, subDocs, travelIndex) : null;
					if (missingFoodsMessage != null) {
						String message = new LocalizedString("Condition", "Special condition is not fulfilled").toString(application);
						DocumentValidity validity = new DocumentValidity(
								travel, (byte) 2, message);
						validity.invalidateField(Loc.name(TRAVEL).toString(application) + " " + travelIndex,
								(byte) 2,
								missingFoodsMessage);
						addLog(validity.createLog(application), true, false);
					}
				}
			}
		}

		//check overlapping and add messages
		addOverlapMessages();
	}
	
	private void addOverlapMessages() {
		ProjectileDefault projectileDefault = ProjectileImpl.getInstance(application).getSettings();
		//if overlapping travels are not allowed - check if there are overlapping travels
		if (!projectileDefault.getAllowOverlappingTravels()) {
			//check whether there are overlapping travels
			String timeBeginField = "TimeBegin";
			String timeEndField = "TimeEnd";
			String employeeField = "Employee";

			MemoryLog log = new MemoryLog(application);
			log.info(Loc.name("Overlappings").append("", ": "));

			//loop travels, then loop travels and compare, if same employee 
			//and dates overlap then add messages
			for (Document travel : travels) {
				if (!needSave(travel)) {
					continue;
				}
				//travel index
				int travelIndex = travelIndexes.get(travel);
				String messagePrefix = 
						Loc.name(TRAVEL).append(" ", travelIndex).append("", ": ")
						.toString(application);
				
				//skip travels with errors in the time or employee fields
				DocumentValidity validity = travel.getValidity();
				if (validity!=null 
						&& (validity.hasValidity(timeBeginField) 
						|| validity.hasValidity(timeEndField) 
						|| validity.hasValidity(employeeField))) {
					continue;
				} else {
					if (validity != null) {
						//search overlapping messages and add
						for (FieldValidity fieldValidity : validity.getDocumentValidities()) {
							LocalizeableObject comment = 
									fieldValidity.getLocalizedComment(false);
							// Messages are picked out by looking for the untranslated text
							// "overlaps" in the comment, so they depend on the wording of the
							// validator's message.
							if (comment.toString().indexOf("overlaps")>-1) {
								String message = comment.toString(application);
								log.error(Loc.untranslated(messagePrefix)
										.append(Loc.untranslated(message)));
							}
						}
					}
				}

				String overlapIndexes = "";
				// Each travel is compared with every other travel, so an overlapping pair is
				// reported under both travels' numbers. Travels are told apart by their index, not
				// by object identity.
				for (Document otherTravel : travels) {
					if (!needSave(otherTravel)) {
						continue;
					}
					
					int otherTravelIndex = travelIndexes.get(otherTravel);
					if (otherTravelIndex==travelIndex) {
						continue;
					} else {
						//analyze other travel if it's not got errors 
						//while checked previously
						DocumentValidity otherTravelValidity = otherTravel.getValidity();
						if (otherTravelValidity!=null 
								&& (otherTravelValidity.hasValidity(timeBeginField) 
								|| otherTravelValidity.hasValidity(timeEndField) 
								|| otherTravelValidity.hasValidity(employeeField))) {
							continue;
						}
					}
					
					//compare for overlapping 
					if (overlap(travel, otherTravel)) {
						if (!overlapIndexes.isEmpty()) {
							overlapIndexes += ", ";
						}
						overlapIndexes += "" + otherTravelIndex;
					}
				}

				//here we have the list (string) of overlapping travels
				if (!overlapIndexes.isEmpty()) {
					LocalizeableChain message = 
							Loc.name("Overlappping").append(" ", Loc.name("CreatableDocuments"))
							.append(": ", overlapIndexes); 
					log.error(Loc.untranslated(messagePrefix)
							.append(Loc.untranslated(message)));
				}
			}
			
			// The "Overlappings" info line is added to the page only when at least one error
			// follows it.
			if (log.hasErrors()) {
				addLog(log, true, false);
			}
		}
	}

	private boolean overlap(Document travel1, Document travel2) {
		String allowOverlappingField = "AllowOverlapping";
		boolean ret = false;
		
		// If either travel allows overlapping, the pair never counts as overlapping. Travels of
		// different employees never overlap either, and two null employees count as the same
		// employee.
		if ((travel1.hasValue(allowOverlappingField) && travel1.booleanValue(allowOverlappingField))
				|| (travel2.hasValue(allowOverlappingField) && travel2.booleanValue(allowOverlappingField)) ) {
			ret = false;
		}
		else if ( !J.equal(travel1.getValue("Employee"),travel2.getValue("Employee"))) {
			ret = false;
		}
		else {
            DateTime begin1 = travel1.dateTimeValue("TimeBegin");
            DateTime begin2 = travel2.dateTimeValue("TimeBegin");
            DateTime end1 = travel1.dateTimeValue("TimeEnd");
            DateTime end2 = travel2.dateTimeValue("TimeEnd");
            // Returns true when the two ranges partly overlap, when travel2 lies strictly inside
            // travel1, or when either the begins or the ends are equal. It is also true when
            // travel1 lies strictly inside travel2, because the first clause covers that case. It
            // reads compare results of 1 and -1, so a compare that returned other signs would
            // break it. A null date in any of the four fields is not guarded here.
            ret =
                (end2.compare(begin1) == 1 &&
                 begin2.compare(begin1) == -1)
             || (end2.compare(end1) == 1 &&
                 begin2.compare(end1) == -1)
             || (end2.compare(end1) == -1 &&
                 begin2.compare(begin1) == 1)
             || begin2.compare(begin1) == 0
             || end2.compare(end1) == 0;

		}

		return ret;
	}

	private void validateDocument(Document document, int travelIndex, int documentIndex) {
		// Documents that will not be saved are not validated, so empty rows produce no errors.
		if (!needSave(document)) {
			return;
		}
					
		//validate document
		document.validate();
		
		//get errors, check if those are errors in specific row and prompt about these
		DocumentValidity validity = document.getValidity();
		if (validity != null) {
			MemoryLog log = new MemoryLog(application);
			
			//check if there's data written entered into document (whether it's changed)
			//if there's no entered date, but document has been collected for further filling 
			//we ignore it. If anything is changed within this document - 
			//the we check whether these provide mistakes
			int changedFields = 0;
	
			// Only the columns shown in the grid are checked. Changes or errors in other fields
			// neither count nor get reported, and generateColumnConfig must already have run for
			// this type.
			for (ListColumn column : documentColumns.get(document.getType())) {
				String columnName = column.getField();
				if (document.getValue(columnName).hasChanged()) {
					changedFields ++;
				}
				
				//check if there are message records added
				if (validity.hasValidity(columnName)) {
					//if so - create error prompt about that validation
					LocalizeableChain message = Loc.name(TRAVEL)
							.append(" ", travelIndex);
					
					if (!document.getType().equals(TRAVEL)) {
						message.append(", ", 
										document.getTypeCaption() + " "
										+ (documentIndex+1));
					}

					//field name
					message.append(": ", document.getCaption(columnName));
					
					//Localized error comment
					message.append(": " , 
							validity.getComment(columnName, 
									new Language(application.getLanguage())));
 
					
					log.error(message);
				}
			}
	
			// The empty rows prefilled in createDocuments fail validation on their mandatory
			// fields. Errors are reported only when at least one listed column was changed, so
			// untouched prefilled rows stay silent.
			if (changedFields>0 && log.hasErrors()) {
				addLog(log, true, false);
			}
		}
	}

	private boolean needSave(Document document) {
		boolean ret = false;
		
		// A document needs saving if its own state says so, or if it was remembered as NeedInsert,
		// or if it is a travel with a changed sub-document.
		if (document.needSave()) {
			ret = true;
		} else {
			// A travel's own change state can return to saved after a selection switch, so the
			// NeedInsert state remembered in selectTravel still marks it as to be saved.
			if (documentChangeStates.containsKey(document)) {
				if (documentChangeStates.get(document)==ChangeState.NeedInsert) {
					ret = true;
				}
			} else {
				// A travel that has not been touched itself still needs saving when any of its
				// sub-documents does, so that the sub-documents get a saved travel to link back
				// to.
				if (document.getType().equals(TRAVEL)) {
					Map<String, Rows> subDocsMap = enterTravelData.get(document);
					for (String subDocumentType : usedSubdocumentTypes) {
						for (Document subDoc : subDocsMap.get(subDocumentType)) {
							if (subDoc.needSave()) {
								ret = true;
								break;
							}
						}
					}
				}
			}
		}
		
		return ret;
	}
		
	/**
	 * Special function for checking Foods list to ensure provision of missing amount
	 * @param receipts all included receipts
	 * @param foods all included foods
	 * @param travelIndex index of the travel in the list
	 * @return message about missing foods, or null if none are missing
	 */
	private String getMissingFoodsMessage(Rows receipts, Rows foods, Integer travelIndex) {
		String message = null;

		// Without a configured description the check is switched off and always returns null.
		if (config.hasValue("ReceiptDescriptionForCheckFoodsNumber") && !config.getValue("ReceiptDescriptionForCheckFoodsNumber").isNull()) {
			String receiptDescriptionForCheckFoodsNumber = config.getLocalizedValue("ReceiptDescriptionForCheckFoodsNumber");
			// First Map: Employee as DocumentLink, Number of requeired receipts per employee. 
			Map<DocumentLink, Integer> receiptEmployeeMap = new HashMap<DocumentLink, Integer>();
			for (Document receipt : receipts) {
				//count only receipts whose description matches the config parameter ReceiptDescriptionForCheckFoodsNumber
				if (!receipt.getValue("Employee").isNull() && !receipt.getValue("Description").isNull() && receipt.getLocalizedValue("Description").equals(receiptDescriptionForCheckFoodsNumber)) {
					//employee entered in receipt store it as key into variable receiptEmployeeMap
					DocumentLink employeeLink = receipt.documentLinkValue("Employee");
					if (receiptEmployeeMap.containsKey(employeeLink)) {
						receiptEmployeeMap.put(employeeLink, receiptEmployeeMap.get(employeeLink).intValue() + 1); // to let the relevant value plays as a counter
					} else {
						receiptEmployeeMap.put(employeeLink, 1); // first receipt for this emplyee delivers counter= 1
					}
				}
			}

			// Second Map: Employee as DocumentLink, Number of entered foods per employee. 
			Map<DocumentLink, Integer> foodEmployeeMap = new HashMap<DocumentLink, Integer>();
			for (Document food : foods) {
				if (!food.getValue("Employee").isNull() && !food.getValue("FoodCost").isNull() && food.getLocalizedValue("FoodCost").equals(receiptDescriptionForCheckFoodsNumber)) {
					// A Number of zero or less counts as one food. Foods are counted only when
					// their FoodCost text equals the configured receipt description.
					Integer foodNumber = (food.intValue("Number")>0) ? food.intValue("Number"):1;
					//employee entered in food store it as key into variable foodEmployeeMap
					DocumentLink employeeLink = food.documentLinkValue("Employee");
					if (foodEmployeeMap.containsKey(employeeLink)) {
						foodEmployeeMap.put(employeeLink, foodEmployeeMap.get(employeeLink).intValue() + foodNumber);
					} else {
						foodEmployeeMap.put(employeeLink, foodNumber);
					}
				}
			}

			//if in the first map are elements (Employee) which are not saved in second map - then this employee has no savings
			//in foodEmployeeMap - thus in result map as well - the warning message "missing foods"
			for (DocumentLink employeeLink : receiptEmployeeMap.keySet()) {

				int receiptsNumber = receiptEmployeeMap.get(employeeLink).intValue();
				int foodsNumber = foodEmployeeMap.containsKey(employeeLink) ? foodEmployeeMap.get(employeeLink).intValue() : 0;

				// Each employee who has more matching receipts than foods gets one line in the
				// message. For example, 3 receipts and 1 food report 2 missing foods. Lines are
				// separated by newlines, and null means nothing is missing.
				if (foodsNumber < receiptsNumber) {
					if (message == null) {
						message = "";
					} else {
						message += "\n";
					}
					
					LocalizedString localizedString = 
							new LocalizedString("Condition", "Travel $0, employee $1: $2 foods missing for receipt $3",                    
							travelIndex, 
													application.getCaption(employeeLink, false), 
													(receiptsNumber-foodsNumber), 
													receiptDescriptionForCheckFoodsNumber);
					
					message += localizedString.toString(application);
				}
			}
		}

		return message;
	}
}
