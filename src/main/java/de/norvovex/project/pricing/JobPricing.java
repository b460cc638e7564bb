package de.norvovex.project.pricing;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.lang.SimpleObjectAdapter;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.calendar.Calendar;
import de.norvovex.modules.consulting.ConsultingModule;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.EmployeeContract;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.EmployeeContractDocument;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.project.Customer;
import de.norvovex.project.Employee;
import de.norvovex.project.Project;
import de.norvovex.project.SurchargeInternalCostCache;
import de.norvovex.projectile.Projectile;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class JobPricing
{

  public static final String SALARY_FIELD = "Salary";
  private static final String FULL_COST_FIELD = "InternalPrice";
  
  private Document job;
  private Application application;
  private List<PricingPeriod> periodsSalary;
  private List<PricingPeriod> periodsFullCost;
  private SimpleObjectAdapter<Calendar> lazyCalendar 
    = new SimpleObjectAdapter<>();
  private boolean useAssessableTime = false;
  
  private boolean alsoTrackedInterval;
  private DateTime requiredBegin;
  private DateTime requiredEnd;
  private ComputationCache recalculateCache;
  /**
   * This is static, so every constructor overwrites it for all instances and for the static
   * helpers such as getSalary(Document). The field read is whatever the most recently constructed
   * JobPricing set.
   */
  private static String salaryField = SALARY_FIELD;
  private boolean plan;
  
  /**
   * Ermittelt die Preisperioden eines Jobs.
   * @param alsoTrackedInterval auch den Zeitraum der erfassten Zeiten berücksichtigen
   * @param plan Wird eine Plankostenrechnung durchgeführt?
   */
  public JobPricing( Document job, ComputationCache recalculateCache,
    boolean alsoTrackedInterval, DateTime requiredBegin, DateTime requiredEnd,
    boolean plan ) throws DatastoreException
  {
    this.job = job;
    this.application = job.getApplication();
    this.alsoTrackedInterval = alsoTrackedInterval;
    this.requiredBegin = requiredBegin;
    this.requiredEnd = requiredEnd;
    this.recalculateCache = recalculateCache;
    this.plan = plan;
    // Resets the shared salary field to the default, so a previous instance created with a custom
    // field does not carry over.
    salaryField = SALARY_FIELD;
  }
  /**
   * Ermittelt die Preisperioden eines Jobs.
   * @param alsoTrackedInterval auch den Zeitraum der erfassten Zeiten berücksichtigen
   * @param plan Wird eine Plankostenrechnung durchgeführt?
   * @param field Feld für den Stundenlohn
   */
  public JobPricing( Document job, ComputationCache recalculateCache,
    boolean alsoTrackedInterval, DateTime requiredBegin, DateTime requiredEnd,
    boolean plan, String field ) throws DatastoreException
  {
    this.job = job;
    this.application = job.getApplication();
    this.alsoTrackedInterval = alsoTrackedInterval;
    this.requiredBegin = requiredBegin;
    this.requiredEnd = requiredEnd;
    this.recalculateCache = recalculateCache;
    this.plan = plan;
    // Switches the shared salary field for every instance and static helper until the next
    // constructor call.
    salaryField = field;
  }
  
  private PricingPeriod createPricing( Projectile projectile, DateTime start,
    DateTime end, Value hourlyPrice, DocumentLink source )
  {
    return createPricing( projectile, start, end, hourlyPrice, source, false );
  }    

  private PricingPeriod createPricing( Projectile projectile, DateTime start,
    DateTime end, Value hourlyPrice, DocumentLink source, boolean forceBreakDown )
  {
    DateTime jobBegin = job.dateTimeValue( "BeginDatePlanning" );
    DateTime jobEnd = new DateTime( job.dateTimeValue( "EndDatePlanning" ) );
    
    // A period that exactly covers the job's planning dates gets the whole estimate with factor 1,
    // so no calendar lookup is needed. forceBreakDown bypasses this shortcut.
    if( !forceBreakDown && start != null && start.compare( jobBegin ) == 0 && end != null && end.compare( jobEnd ) == 0 )
    {
      return new PricingPeriod( start, end, hourlyPrice, job.doubleValue( "EstimatedTime" ), 1, source );
    }
    else
    {
      if( end != null )
      {
        end = new DateTime( end );
        // The caller passes an exclusive end, so the inclusive last day is one day earlier. The
        // interval is clamped to the job dates against this inclusive day.
        end.add( 5, -1 ); // Ende ist exklusiv übergeben, letzter Tag des Zeitraums
      }
      DateTime intervalStart = new DateTime( jobBegin );
      DateTime intervalEnd = new DateTime( jobEnd );
                
      if( start != null && start.compareTo( intervalStart ) > 0 )
        intervalStart = new DateTime( start );
      
      if( end != null && end.compareTo( intervalEnd ) < 0 )
        intervalEnd = new DateTime( end );
      
      // Ende für die Arbeitstagezählung auf den Folgetag setzen
      jobEnd.add( 5, 1 );
      // getWorkingDays is called with an end one day past the last counted day. That is why both
      // ends are pushed forward here after clamping.
      intervalEnd.add( 5, 1 );
      
      double jobDays = getCalendar().getWorkingDays( projectile, null, jobBegin, jobEnd );
      // A job with no working days at all, whose interval equals the whole job, still receives the
      // full estimate instead of zero.
      if( jobDays == 0 && jobBegin.compare( intervalStart ) == 0 && jobEnd.compare( intervalEnd ) == 0 )
      {
        return new PricingPeriod( start, end, hourlyPrice, job.doubleValue( "EstimatedTime" ), 1, source );
      }
      else
      {
        double intervalDays = getCalendar().getWorkingDays( projectile, null, intervalStart, intervalEnd );
        // Estimated time is split by the share of working days. For example, 20 job working days,
        // 5 of them in the interval and EstimatedTime 80 give timeFactor 0.25 and time 20. Zero
        // job working days give factor 0 rather than a division by zero.
        double timeFactor = (jobDays == 0 ? 0 : intervalDays / jobDays );
        double time = job.doubleValue( "EstimatedTime" ) * timeFactor;
        return new PricingPeriod( start, end, hourlyPrice, time, timeFactor, source );
      }
    }
  }
  
  /**
   * The calendar is resolved once per instance. A DatastoreException while loading the employee
   * leaves it resolved as null. An employee without a calendar aborts with a RuntimeException
   * naming the branch.
   */
  private Calendar getCalendar()
  {
    if( !lazyCalendar.isResolved() )
    {
      Calendar calendar = null;
      try  
      {
        Document employee = recalculateCache.getDocument( application, job.documentLinkValue( "Employee" ), true );
        Employee employeeUtil = new Employee( employee );
        calendar = employeeUtil.getCalendar();
        if( calendar == null )
          throw new RuntimeException( application.getCaption( "Document", "Calendar" ) + " '" + employeeUtil.getFiliale() + "'" );
      }
      catch( DatastoreException ex )
      {
      }
      
      lazyCalendar.set( calendar );
    }
    
    return lazyCalendar.get();
  }
  
  private static Value[] getPricing( Application application, Document job,
    DateTime date, Document employee, boolean calculateSalary, boolean calculateFullCost, boolean addSurcharge, ComputationCache recalculateCache )
    throws DatastoreException
  {
    // Result layout used by every caller: 0 is the salary, 1 the salary's valid-until, 4 the
    // salary's source link. 2 is the full cost, 3 its valid-until and 5 its source link. load()
    // reads slots 1 and 3 with dateTimeValue() to find the next price change, and slots 4 and 5
    // with documentLinkValue() for the period source.
    Value []data = new Value[ 6 ];
    // Without the property InternalPriceUseContractOccupation, the classic cascade runs. With it,
    // only the occupation of the contract valid on that date is used.
    if (job.getProperty("InternalPriceUseContractOccupation") == null) {
      boolean getPricingEmployeeContract = true;
      Value propertyPricingEmployeeContract = application.getTemplate("EmployeeContract")
          .getProperty("PricingEmployeeContract");
      if (J.notNull(propertyPricingEmployeeContract)) {
        getPricingEmployeeContract = propertyPricingEmployeeContract.booleanValue();
      }
      if (getPricingEmployeeContract) {
        Employee employeeUtil = new Employee(employee);
        if (employeeUtil.getContract(date) == null) {
          Document otherContract = null;
          // Without a current contract, the last earlier contract is used. A later contract only
          // replaces it when it is flagged UseFutureContractForInternalPricing.
          if (employeeUtil.getContractBefore(date) != null) {
            otherContract = employeeUtil.getContractBefore(date);
          }
          if (employeeUtil.getContractAfter(date) != null) {
            Document futureContract = employeeUtil.getContractAfter(date);
            // Folgevertrag nur verwenden, wenn er dafür markiert ist
            Value useFutureContract = futureContract.getProperty("UseFutureContractForInternalPricing");
            if (J.notNull(useFutureContract) && useFutureContract.booleanValue()) {
              otherContract = futureContract;
            }
          }
          if (otherContract != null && otherContract.hasValue(salaryField) && !otherContract
              .getValue(salaryField).isNull()) {
            data[0] = otherContract.getValue(salaryField);
            data[1] = new Value((byte) 5);
            data[4] = new Value( new DocumentLink(otherContract));
          }
        }
      }
      
      // The employee's own salary is only used when no contract salary was found above.
      if (calculateSalary && employee.hasValue(salaryField) && !employee
          .getValue(salaryField).isNull() && data[0] == null) {
        data[0] = employee.getValue(salaryField);
        data[1] = new Value((byte) 5);
        data[4] = new Value( new DocumentLink(employee));
      }
      if (calculateFullCost && employee.hasValue("InternalPrice") && !employee
          .getValue(FULL_COST_FIELD).isNull()) {
        data[2] = employee.getValue(FULL_COST_FIELD);
        data[3] = new Value((byte) 5);
        data[5] = new Value( new DocumentLink(employee));
      }
      
      // Dated internal prices that are flagged UseBeforeAnyOccupationPrices take precedence over
      // the project and occupation prices below. For full cost, only the empty value is set here,
      // together with the valid-until.
      if (((calculateSalary && data[0] == null) || (calculateFullCost && data[2] == null))
          && employee.hasValue("JobPriceInternal") && !employee
          .getValue("JobPriceInternal").isNull() && employee.getProperty(
          "JobPriceInternal", "UseBeforeAnyOccupationPrices", new Value(false))
          .booleanValue()) {
        DatedPriceInfo datedPrice = getSalaryFromDatedPrices(employee, job, application, date);
        Value price = datedPrice.getPrice();
        if (calculateSalary && data[0] == null) {
          data[0] = price;
          data[1] = new Value(datedPrice.getValidUntil());
          data[4] = new Value( new DocumentLink(datedPrice.getHeader()));
        }
        if (calculateFullCost && data[2] == null) {
          data[2] = new Value((byte) 2);
          data[3] = new Value(datedPrice.getValidUntil());
          data[5] = new Value((byte) 2);
        }
      }
      
      // Suche projektspezifische Mitarbeiterpreise
      if ((calculateSalary && data[0] == null)
          || (calculateFullCost && data[2] == null)) {
        Document project = recalculateCache.getDocument(application,
                                                        job.documentLinkValue( "Project" ), true );
        if( project != null )
        {
          Project projectUtil = new Project( project );
          
          String occupationKey = null;
          try
          {
            occupationKey = Links.getFirstKey( application,
                                               job.documentLinkValue( "Occupation" ) );
          }
          catch( DataNotFoundException ex )
          {
            application.log( ex );
          }
          Document projectWise = projectUtil.getProjectWiseOccupation( occupationKey, recalculateCache);
          if (projectWise != null)
          {
            if( calculateSalary && data[0] == null && !projectWise.getValue( "HourlyPriceInternal" ).isNull() )
            {
              data[0] = projectWise.getValue( "HourlyPriceInternal" );
              data[1] = new Value((byte) 5);
              data[4] = new Value( new DocumentLink(projectWise));
            }
            // Full cost from a project-wise occupation is also read from HourlyPriceInternal, not
            // from HourlyPriceProduction.
            if( calculateFullCost && data[2] == null && !projectWise.getValue( "HourlyPriceInternal" ).isNull() ) // auch die Vollkosten kommen hier aus HourlyPriceInternal
            {
              data[2] = projectWise.getValue( "HourlyPriceInternal" );
              data[3] = new Value((byte) 5);
              data[5] = new Value( new DocumentLink(projectWise));
            }
          }
        }
      }
      
      // Keine projektspezifischen Preise, Use Occupation Price
      if( ( calculateSalary && data[ 0 ] == null ) || ( calculateFullCost && data[ 2 ] == null ) )
      {
        Document occupation = recalculateCache.getDocument( application,
                                                            job.documentLinkValue( "Occupation" ), false );
        if( calculateSalary && data[ 0 ] == null && !occupation.getValue( "HourlyPriceInternal" ).isNull() )
        {
          data[ 0 ] = occupation.getValue( "HourlyPriceInternal" );
          data[ 1 ] = new Value( (byte) 5 );
          data[ 4 ] = new Value( new DocumentLink( occupation ) );
        }
        if( calculateFullCost && data[ 2 ] == null && !occupation.getValue( "HourlyPriceProduction" ).isNull() )
        {
          data[ 2 ] = occupation.getValue( "HourlyPriceProduction" );
          data[ 3 ] = new Value( (byte) 5 );
          data[ 5 ] = new Value( new DocumentLink( occupation ) );
        }
      }

      //check if DatedPrices are present and use a price from there
      if( calculateSalary && data[0] == null )
      {
        DatedPriceInfo datedPrice = getSalaryFromDatedPrices( employee, job, application,
                                                              date );
        Value price = datedPrice.getPrice();

        data[ 0 ] = price;
        data[ 1 ] = new Value( datedPrice.getValidUntil() );
        data[ 4 ] = new Value( new DocumentLink( datedPrice.getHeader() ) );
        
        if( data[2] == null )
        {
          data[2] = new Value( (byte) 2 );
          data[ 3 ] = new Value( datedPrice.getValidUntil() );
          data[ 5 ] = new Value( (byte) 2 );
        }
      }
      
      // Hourly Salary is Null?
      for( int i = 0; i < 6; i++ )
      {
        if( data[ i ] == null )
          data[ i ] = new Value( (byte) 2 );
      }
      
      // Use Surcharge
      if( addSurcharge )
      {
        SurchargeInternalCostCache surchargeCache = recalculateCache.getSurchargeInternalCostCache();
        double surcharge = getSurcharge( application, surchargeCache, date ) ;
        
        if( !data[ 0 ].isNull() )
          data[0] = new Value( data[ 0 ].doubleValue() * surcharge );
        if( !data[ 2 ].isNull() )
          data[2] = new Value( data[ 2 ].doubleValue() * surcharge );
      }
    }
    else
    {
      // Get Contract
      Employee employeeUtil = new Employee(employee);
      Document contract = employeeUtil.getContract(date);

      if (contract != null) {
        // Price from Occupation of the contract
        if (calculateSalary && data[0] == null) {
          Document occupation = recalculateCache.getDocument(application,
                                                             contract.documentLinkValue("Occupation"), false);
          if (occupation != null) {
            if (calculateSalary && data[0] == null && !occupation
                .getValue("HourlyPriceInternal").isNull()) {
              data[0] = occupation.getValue("HourlyPriceInternal");
              data[1] = new Value((byte) 5);
              data[4] = new Value( new DocumentLink(occupation));
            }
            // A dated price in the project currency overrides the occupation's hourly price. It
            // only applies when the MultiCurrency2 module provides a project currency.
            DatedPriceInfo datedPrice = getSalaryFromDatedPricesContract(job,
                                                                         contract, application, date);
            if (datedPrice != null) {
              Value price = datedPrice.getPrice();
              
              data[0] = price;
              data[1] = new Value(datedPrice.getValidUntil());
              data[4] = new Value( new DocumentLink(datedPrice.getHeader()));
              
            }
          }
        }
      }
    }

    // Hourly Salary is Null?
    for (int i = 0; i < 6; i++) {
      if (data[i] == null) {
        data[i] = new Value((byte) 2);
      }
    }
    
    return data;
  }
  /**
   * Sums the cost of all salary periods, which are loaded without surcharge if not yet loaded.
   */
  public double getEstimatedSalary() throws DatastoreException
  {
    double amount = 0;
    for( int i = 0; i < getPeriodsSalary( false ).size(); i++ )
    {
      PricingPeriod element = (PricingPeriod) getPeriodsSalary( false ).get( i );
      amount += element.getCost();
    }
    return amount;
  }
  
  /**
   * Loads with surcharge if this is the first access.
   */
  public int getSalaryPeriodsSize() throws DatastoreException
  {
    return getPeriodsSalary( true ).size();
  }
  public int getFullCostPeriodsSize() throws DatastoreException
  {
    return getPeriodsFullCost( true ).size();
  }
  
  public PricingPeriod getSalaryPeriod(int index) throws DatastoreException
  {
    return (PricingPeriod) getPeriodsSalary( false ).get( index );
  }
  public PricingPeriod getFullCostPeriod(int index) throws DatastoreException
  {
    return (PricingPeriod) getPeriodsFullCost( false ).get( index );
  }
  
  public double getEstimatedFullCost() throws DatastoreException
  {
    double amount = 0;
    for( int i = 0; i < getPeriodsFullCost(false).size(); i++ )
    {
      PricingPeriod element = (PricingPeriod) getPeriodsFullCost(false).get(i);
      amount += element.getCost();
    }
    return amount;
  }
  
  public double getSalary(DateTime begin, DateTime end, 
    CollectionDocument timeTrackings, ComputationCache recalculateCache) 
    throws DatastoreException
  {
    SurchargeInternalCostCache surchargeCache = recalculateCache.getSurchargeInternalCostCache();
    
    if( !plan )
    {
      try
      {
        Document employeeDoc = job.followLink( "Employee", false );
        
        // Actual costs of an employee priced for planning only are 0. A failed lookup is logged
        // and costing proceeds.
        if( employeeDoc == null )
          return 0; // Mitarbeiter nicht gefunden
        
        boolean planningOnly = employeeDoc.booleanValue( "UseEmployeePriceForPlanningOnly" );

        if( planningOnly )
          return 0;
      }
      catch( DatastoreException ex )
      {
        application.log( ex );
      }
      catch( AccessException ex )
      {
        application.log( ex );
      }
    }

    if (timeTrackings == null) {
      Query q = new Query();
      q.setType(DocumentType.TIME_TRACKING_DONE);
      q.setAccessControl(false);
      q.add(Query.exp("Job", "=", new Value(job.createDocumentLink())));
      // Trackings with Time 0 are only included when assessable time is used, because they may
      // still carry AssessableTime.
      if (!useAssessableTime) {
        q.add(Query.exp("Time", "!=", new Value(0.0)));
      }
      q.setSpecialProperty("SQL_FieldRequired_1", new Value("Time"));
      q.setSpecialProperty("SQL_FieldRequired_2", new Value("Date"));
      if (begin != null) {
        q.add(Query.exp("Date", ">=", new Value(begin)));
      }
      if (end != null) {
        q.add(Query.exp("Date", "<=", new Value(end)));
      }

      timeTrackings = application.perform(q);
    }

    double result = 0;
    int ttMax = timeTrackings.getDocumentCount();

    if (ttMax > 0) {
      List periods = getPeriodsSalary(false);
      int periodMax = periods.size();

      for (int t = 0; t < ttMax; t++) {
        Document timeTracking = timeTrackings.getDocument(t);
        DateTime date = timeTracking.dateTimeValue("Date");
        boolean haveInterval = false;
        // A tracking falls into the first period whose inclusive begin-to-end range contains its
        // date. Otherwise the price is looked up for that day.
        for (int i = 0; i < periodMax; i++) {
          PricingPeriod element = (PricingPeriod) getPeriodsSalary(false).get(i);
          if (element.getBeginDate().compare(date) <= 0 && element.getEndDate()
              .compare(date) >= 0) {
            haveInterval = true;

            // calculateWorkCost applies the day's surcharge again on top of the period price.
            result += calculateWorkCost(timeTracking, element.getHourlyPrice().doubleValue(), surchargeCache);
          
            break;
          }

        }
        // Kein passender Zeitraum: Preis zum Buchungsdatum ermitteln
        if (!haveInterval)
        {
          DocumentLink employeeLink = job.documentLinkValue("Employee");
          employeeLink.setAccessControl(false);
          try
          {
            Document employee = application.getDocument(employeeLink);

            // Get Contract
            Employee employeeUtil = new Employee(employee);
            if (!employeeUtil.useContracts()) {
              Value[] pricingInfo = getPricing(application, job, date, employee, true, false, false, recalculateCache);
              Value salary = pricingInfo[0];
              result += calculateWorkCost(timeTracking, salary.doubleValue(), surchargeCache);
            } else {
              Document contract = employeeUtil.getContract(date);
              if (contract == null) {
                Value[] pricingInfo = getPricing(application, job, date, employee, true, false, false, recalculateCache);
                Value salary = pricingInfo[0];
                result += calculateWorkCost(timeTracking, salary.doubleValue(), surchargeCache);
              }
              if (contract != null) {
                Value salary = getSalary(contract);
                if (!salary.isNull()) {
                  // When the contract has a salary, it is used directly, without the surcharge
                  // that getPricing would add.
                  result += calculateWorkCost(timeTracking, contract.doubleValue(salaryField), surchargeCache);
                } else {
                  Value[] pricingInfo = getPricing(application, job, date, employee, true, false, false, recalculateCache); // surcharge wird in calculateWorkCost berechnet
                  salary = pricingInfo[0];
                  result += calculateWorkCost(timeTracking, salary.doubleValue(), surchargeCache);
                }
              }
            }
          } catch (AccessException ex) {
            application.log(ex);
          }
        }
      }
    }
    return result;
  }
  private double calculateWorkCost(Document timeTracking, double hourlyPrice, SurchargeInternalCostCache cache)
  {
    double time = 0;
    // Assessable time falls back to Time when it is empty, unless the settings say that missing
    // assessable time counts as zero.
    if (!useAssessableTime) {
      time = timeTracking.doubleValue("Time");
    }
    else if (timeTracking.getValue("AssessableTime").isNull()) {
      Projectile projectile = (Projectile)application.getComponentOfType(
        Projectile.class);
      if (projectile.getSettings().getNoAssessableTimeIsZero())
      {
        return 0;
      }
      time = timeTracking.doubleValue("Time");
    } else {
      time = timeTracking.doubleValue("AssessableTime");
    }
    double localCost = time * hourlyPrice;  
    
    double surcharge = getSurcharge(cache, timeTracking);
    
    return localCost*surcharge;
  }


  public static Value getHourlySalary( Application application, Document job, DateTime date,  ComputationCache recalculateCache, boolean plannedCost )
    throws DatastoreException
  {
    return getHourlyPrice( application, job, date, true, recalculateCache, plannedCost, false );
  }
  
  public static Value getHourlySalary( Application application, Document job, DateTime date, ComputationCache recalculateCache,
    boolean plannedCost, boolean passivePrice )
    throws DatastoreException
  {
    return getHourlyPrice( application, job, date, true, recalculateCache, plannedCost, passivePrice );
  }

  public static Value getHourlyPrice( Application application, Document job, DateTime date, boolean useSalary, ComputationCache recalculateCache,
    boolean plannedCost, boolean passivePrice )
    throws DatastoreException
  {
    Document employee = recalculateCache.getDocument( application,
                                                        job.documentLinkValue( "Employee" ), true );
    // Contract-occupation jobs take slot 0 of getPricing, which already includes the surcharge.
    if (job.getProperty("InternalPriceUseContractOccupation") == null) {
      return getHourlyPriceClassic(application, job, employee, date,
                                   useSalary,
                                   recalculateCache, plannedCost, passivePrice, true);
    } else {
      Value []pricingInfo = getPricing( application, job, date, employee, true, false, true, recalculateCache );
      Value internalPrice = pricingInfo[0];
      return internalPrice;
    }
  }
    
  public static Value getHourlyPriceClassic( Application application, Document job, Document employee, DateTime date, boolean useSalary, ComputationCache recalculateCache,
    boolean plannedCost, boolean passivePrice, boolean useSurcharge )
    throws DatastoreException
  {
    // For actual costs, planning-only employees cost 0. A job InternalPrice, then a project-wise
    // external InternalPrice, take precedence over everything else. Neither of these gets the
    // surcharge.
    if( !plannedCost && employee.booleanValue( "UseEmployeePriceForPlanningOnly" ) )
    {
      return new Value( 0.0 );
    }
    else if( job != null && job.hasValue( "InternalPrice" ) && !job.getValue( "InternalPrice" ).isNull() )
    {
      return job.getValue( "InternalPrice" );
    }
    else if( job != null && !job.getValue( "Project" ).isNull() && !job.getValue( "Employee" ).isNull() )
    {
      try
      {
        DocumentLink projectLink = job.documentLinkValue( "Project" );
        projectLink.setAccessControl( false );
        DocumentLink employeeLink = job.documentLinkValue( "Employee" );
        
        Document project = application.getDocument( projectLink );
        if( project != null )
        {
          Project projectUtil = new Project( project );
          
          String employeeKey = null;
          try
          {
            employeeKey = Links.getFirstKey( application,
                                             employeeLink );
          }
          catch( DataNotFoundException ex )
          {
            application.log( ex );
          }
          Document employeeExternalPrice = projectUtil.getProjectWiseExternalPrice( employeeKey, recalculateCache );
          if( employeeExternalPrice != null )
          {
            if( employeeExternalPrice.hasValue( "InternalPrice" ) && !employeeExternalPrice.getValue( "InternalPrice" ).isNull() )
              return employeeExternalPrice.getValue( "InternalPrice" );
          }
        }
      }
      catch( Exception ex )
      {
        application.log( ex );
      }
    }
    
    Employee employeeUtil = new Employee(employee);      

    double surcharge = 1;
    if( useSurcharge )
    {
      SurchargeInternalCostCache surchargeCache = recalculateCache.getSurchargeInternalCostCache();
      surcharge = getSurcharge( application, surchargeCache, date ) ; 
    }
    
    // The contract price, or the last contract before the date, is returned with the surcharge.
    // Otherwise the call falls through to getPricing.
    if (employeeUtil.useContracts()) {
      if (employeeUtil.getContract(date) != null) {
        Document contract = employeeUtil.getContract(date);
        if( useSalary )
        {
          Value salary = getSalary(contract);
          if (!salary.isNull()) {
            return new Value(salary.doubleValue() * surcharge);
          }
        }
        else if( !contract.getValue("InternalPrice").isNull() )
        {
          return new Value( contract.doubleValue("InternalPrice")*surcharge );
        }
      } else  {
        EmployeeContract contract = new EmployeeDocument(employee).getContract(date.getTime(),
          de.norvovex.pmkernel.Employee.FindContract.LAST_BEFORE);
        if (contract != null) {
          Document contractDocument = ((EmployeeContractDocument) contract).getDocument();
          if( useSalary )
          {
            if (!contractDocument.getValue(salaryField).isNull()) {
              return new Value(contractDocument.doubleValue(salaryField)*surcharge);
            }
          }
          else if( !contractDocument.getValue("InternalPrice").isNull() )
          {
            return new Value(contractDocument.doubleValue("InternalPrice")*surcharge);
          }
        }
      }
    }
    
    
    Value []data = new Value[] { new Value( 0.0 ) };
    if( useSalary )
    {
      // getPricing is called without surcharge here because the factor is applied once at the end.
      data = getPricing( application, job, date, employee, true, false, false, recalculateCache );
    }
    else
    {
      data = getPricing( application, job, date, employee, false, false, false, recalculateCache );
    }

    // Check for DatedPrices
    if( data[ 0 ].doubleValue() == 0 )
    {
        DatedPriceInfo datedPrice = getSalaryFromDatedPrices( employee, job, application,
                                                              date );
        data[0] = datedPrice.getPrice();
    }
    return new Value(data[0].doubleValue() * surcharge);
  }
  
  public double getFullCost( DateTime begin, DateTime end, 
    CollectionDocument timeTrackings, ComputationCache recalculateCache ) 
    throws DatastoreException
  {
    SurchargeInternalCostCache surchargeCache = recalculateCache.getSurchargeInternalCostCache();
    
    if( !plan )
    {
      try
      {
        Document employeeDoc = job.followLink( "Employee", false );
        
        // As in getSalary, actual costs without a found employee are 0.
        if( employeeDoc == null )
          return 0; // Mitarbeiter nicht gefunden
        
        boolean planningOnly = employeeDoc.booleanValue( "UseEmployeePriceForPlanningOnly" );

        if( planningOnly )
          return 0;
      }
      catch( DatastoreException ex )
      {
        application.log( ex );
      }
      catch( AccessException ex )
      {
        application.log( ex );
      }
    }
    
    if (timeTrackings == null) {
      Query q = new Query();
      q.setType(DocumentType.TIME_TRACKING_DONE);
      q.setAccessControl(false);
      q.add(Query.exp("Job", "=", new Value(job.createDocumentLink())));
      q.setSpecialProperty("SQL_FieldRequired", new Value("Time"));
      if (begin != null) {
        q.add(Query.exp("Date", ">=", new Value(begin)));
      }
      if (end != null) {
        q.add(Query.exp("Date", "<=", new Value(end)));
      }
      timeTrackings = application.perform(q);
    }
    
    double result = 0;
    for( int t = 0; t < timeTrackings.getDocumentCount(); t++ )
    {
      Document timeTracking = timeTrackings.getDocument(t);
      DateTime date = timeTracking.dateTimeValue( "Date" );
      boolean haveInterval = false;
      for( int i = 0; i < getPeriodsFullCost( false ).size(); i++ )
      {
        PricingPeriod element = (PricingPeriod) getPeriodsFullCost( false ).get(i);
        if( element.getBeginDate().compare( date ) <= 0 &&
            element.getEndDate().compare( date ) >= 0 )
        {
          haveInterval = true;
          result += calculateWorkCost(timeTracking, element.getHourlyPrice().doubleValue(), surchargeCache);
          break;
        }
      }
      // Kein passender Zeitraum: Preis zum Buchungsdatum ermitteln
      if( !haveInterval )
      {
        DocumentLink employeeLink = job.documentLinkValue( "Employee" );
        employeeLink.setAccessControl( false );
        try
        {
          Document employee = application.getDocument( employeeLink );
          
          Employee employeeUtil = new Employee(employee);
          
          if (!employeeUtil.useContracts()) {
            Value[] pricingInfo = getPricing(application, job, date, employee, true, false, true, recalculateCache);
            Value fullCost = pricingInfo[2];
            result += calculateWorkCost(timeTracking, fullCost.doubleValue(), surchargeCache);
          }
          else
          {
            Document contract = employeeUtil.getContract(date);
                
            if (contract == null) {
              Value[] pricingInfo = getPricing(application, job, date, employee, true, false, true, recalculateCache);
              Value fullCost = pricingInfo[2];
              result += calculateWorkCost(timeTracking, fullCost.doubleValue(), surchargeCache);
            }
            else if (!contract.getValue("InternalPrice").isNull()) {            
              result += calculateWorkCost(timeTracking, contract.doubleValue("InternalPrice"), surchargeCache);
            } else {
              Value[] pricingInfo = getPricing(application, job, date, employee, true, false, true, recalculateCache);
              Value fullCost = pricingInfo[2];
              result += calculateWorkCost(timeTracking, fullCost.doubleValue(), surchargeCache);
            }
          }
        }
        catch( AccessException ex )
        {
          application.log( ex );
        }
      }
    }
    return result;
  }

  
  private List getPeriodsFullCost(boolean addSurcharge) throws DatastoreException
  {
    // Periods are built once, for both kinds at the same time. The addSurcharge of the first call
    // stays fixed for the life of this instance.
    if( periodsFullCost == null )
      load(addSurcharge);
    return periodsFullCost;
  }
  private List getPeriodsSalary(boolean addSurcharge) throws DatastoreException
  {
    if( periodsSalary == null )
      load(addSurcharge);
    return periodsSalary;
  }
  
  public Document getJob()
  {
    return job;
  }
  
  /**
   * Recreates both lists and fills them by the classic or the contract-occupation method.
   */
  private void load(boolean addSurcharge) throws DatastoreException
  {

    periodsFullCost = new ArrayList<>();
    periodsSalary = new ArrayList<>();

    Projectile projectile = (Projectile)application.
      getComponentOfType( Projectile.class );
        
    if (job.getProperty("InternalPriceUseContractOccupation") == null) {   
      loadClassic( projectile, addSurcharge);
    } else {
      loadContractOccupationPrices(projectile);
    }
  }
  
  private void loadClassic( Projectile projectile, boolean addSurcharge ) throws DatastoreException {
    ConsultingModule consultingModule = (ConsultingModule) this.application.getModule("Consulting");
    if (consultingModule != null) {
        // Also decides whether calculateWorkCost reads AssessableTime. It is only set when the
        // classic load runs.
        useAssessableTime = consultingModule.getConsultingConfig().getUseAssessableTime();
    }
    
    // A job-level InternalPrice yields a single salary period over the planning dates and no
    // full-cost periods.
    if( job.hasValue( "InternalPrice" ) && !job.getValue( "InternalPrice" ).isNull() )
    {
      PricingPeriod newElement = createPricing( projectile, job.dateValue( "BeginDatePlanning" ), job.dateValue( "EndDatePlanning" ), job.getValue("InternalPrice"), job.createDocumentLink() );
      periodsSalary.add( newElement );
      return;
    }
    else if( job != null && !job.getValue( "Project" ).isNull() && !job.getValue( "Employee" ).isNull() )
    {
      try
      {
        DocumentLink projectLink = job.documentLinkValue( "Project" );
        projectLink.setAccessControl( false );
        DocumentLink employeeLink = job.documentLinkValue( "Employee" );
        
        Document project = application.getDocument( projectLink );
        if( project != null )
        {
          Project projectUtil = new Project( project );
          
          String employeeKey = null;
          try
          {
            employeeKey = Links.getFirstKey( application,
                                             employeeLink );
          }
          catch( DataNotFoundException ex )
          {
            application.log( ex );
          }
          
          Document employeeExternalPrice = projectUtil.getProjectWiseExternalPrice( employeeKey, recalculateCache );
          if( employeeExternalPrice != null )
          {
            if( employeeExternalPrice.hasValue( "InternalPrice" ) && !employeeExternalPrice.getValue( "InternalPrice" ).isNull() )
            {
              PricingPeriod newElement = createPricing( projectile, job.dateValue( "BeginDatePlanning" ), job.dateValue( "EndDatePlanning" ), employeeExternalPrice.getValue("InternalPrice"), employeeExternalPrice.createDocumentLink() );
              periodsSalary.add( newElement );
              return;
            }
          }
        }
      }
      catch( Exception ex )
      {
        application.log( ex );
      }
    }
    
    if( alsoTrackedInterval )
    {
      if( requiredBegin == null || requiredEnd == null )
      {
        if( requiredBegin == null )
          requiredBegin = job.dateTimeValue( "BeginDatePlanning" );
        if( requiredEnd == null )
          requiredEnd = job.dateTimeValue( "EndDatePlanning" );
        
        // Extract tracking period
        if( recalculateCache.hasTrackingPeriod( job.stringValue( "Job" ) ) )
        {
          TimePeriod trackingPeriod = recalculateCache.getTrackingPeriod( job.stringValue( "Job" ) );
          if( trackingPeriod != null )
          {
            requiredBegin = trackingPeriod.getStart();
            requiredEnd = trackingPeriod.getEnd();
          }
        }
        else
        {
          Query q = new Query();
          q.setType(DocumentType.TIME_TRACKING_DONE);
          q.setAccessControl(false);
          q.setSpecialProperty("SQL_FieldRequired", new Value("Date"));
          q.add(Query.exp("Job", "=", new Value(job.createDocumentLink())));
          Sorting sorting = new Sorting();
          sorting.sort("Date",true);
          q.setSorting(sorting);
          // Sorted ascending by Date, so the first and last documents are the earliest and latest
          // tracking dates.
          CollectionDocument allTimeTrackings = application.perform(q);

          if (allTimeTrackings.getDocumentCount() > 0) {
            DateTime earliestTrackingDate = allTimeTrackings.getDocument(0)
              .dateTimeValue("Date");
            DateTime latestTrackingDate = allTimeTrackings.getDocument(allTimeTrackings.
              getDocumentCount() - 1)
              .dateTimeValue("Date");

            if (earliestTrackingDate != null && earliestTrackingDate.compare(
              requiredBegin) < 0) {
              requiredBegin = earliestTrackingDate;
            }

            if (latestTrackingDate != null && requiredEnd.compare(latestTrackingDate)
              < 0) {
              requiredEnd = latestTrackingDate;
            }
          }
          
          recalculateCache.putTrackingPeriod( job.stringValue( "Job" ),
            new TimePeriod( requiredBegin, requiredEnd ) );
        }
      }
    }
    
    DateTime currentDate = new DateTime( job.dateTimeValue( "BeginDatePlanning" ) );
    DateTime calculationEnd = new DateTime( job.dateTimeValue( "EndDatePlanning" ) );
    
    // The calculation range only grows beyond the planning dates, to cover the required or tracked
    // dates. It never shrinks.
    if( requiredBegin != null && requiredBegin.compare( currentDate ) < 0 )
      currentDate = new DateTime( requiredBegin );
    if( requiredEnd != null && calculationEnd.compare( requiredEnd ) < 0 )
      calculationEnd = new DateTime( requiredEnd );

    // If the range is inverted, it collapses to one day, so at least one period is still produced.
    if( calculationEnd.compare( currentDate ) < 0 )
      calculationEnd = currentDate; // END DateSettings
    
    // The loop end is exclusive, so the last planned or tracked day is moved one day forward to be
    // included.
    calculationEnd.add( 5, 1 );
    // calculation begin and end are confirmed dates now
      
    Document employee = recalculateCache.getDocument( application,
                                                      job.documentLinkValue( "Employee" ), true );
    Employee employeeUtil = new Employee( employee );
    
    // null bedeutet, dass das nächste Datum noch nicht ermittelt wurde
    // wenn ein Datum ermittelt wurde, dieses aber vor $currentDate liegt, wird es null gesetzt
    DateTime nextChangeSalary = new DateTime( currentDate );
    DateTime nextChangeFullCost = new DateTime( currentDate );

    while( currentDate != null &&
           currentDate.compareTo( calculationEnd ) < 0 )
    {
      // A price is only re-evaluated once the date of its next change has been reached. Salary and
      // full cost advance independently, so one may be recalculated while the other keeps its
      // period.
      boolean calculateSalary = nextChangeSalary != null && nextChangeSalary.compare( currentDate ) <= 0;
      boolean calculateFullCost = nextChangeFullCost != null && nextChangeFullCost.compare( currentDate ) <= 0;
      
      // Cleared so that only change dates found in this pass decide where the new period ends. If
      // it stays null, the period runs to calculationEnd.
      if( calculateSalary )
        nextChangeSalary = null;
      if( calculateFullCost )
        nextChangeFullCost = null;

      Value salary = null; Value costFull = null;
      DocumentLink sourceSalary = null; DocumentLink sourceFull = null;
      
      boolean contractEndNextDateIsJobEnd = false;
      
      if( employeeUtil.useContracts() )
      {
        Document contract = employeeUtil.getContract( currentDate );
              
        // Uses contracts, but none covers this date. The next change is taken from a future
        // contract, or from the contract after the last one.
        if( contract == null ) // kein Vertrag, jedoch werden Verträge verwendet
        {
          boolean futureContract = false;
          
          Document otherContract = employeeUtil.getContractBefore( currentDate );
          if( otherContract == null )
          {
            otherContract = employeeUtil.getContractAfter( currentDate );
            futureContract = true;
          }
          
          if( otherContract != null )  
          {
            if( calculateSalary && ( nextChangeSalary == null ||
                                     nextChangeSalary.compare( otherContract.dateTimeValue( "ContractBegin" ) ) > 0 ) )
            {
              if( futureContract )
              {
                nextChangeSalary = otherContract.dateTimeValue( "ContractBegin" );
              }
              else
              {
                Document nextContract = employeeUtil.getContractAfter( currentDate );
                if( nextContract != null )
                  nextChangeSalary = nextContract.dateTimeValue( "ContractBegin" );
              }
            }

            if( calculateFullCost && ( nextChangeFullCost == null ||
                                       nextChangeFullCost.compare( otherContract.dateTimeValue( "ContractBegin" ) ) > 0 ) )
            {
              if( futureContract )
              {
                nextChangeFullCost = otherContract.dateTimeValue( "ContractBegin" );
              }
              else
              {
                Document nextContract = employeeUtil.getContractAfter( currentDate );
                if( nextContract != null )
                  nextChangeFullCost = nextContract.dateTimeValue( "ContractBegin" );
              }
            }
          }
          
          Value []pricing = getPricing( application, job, currentDate, employee, calculateSalary, calculateFullCost, addSurcharge, recalculateCache );
          
          if( calculateSalary )
          {
            salary = pricing[0];
            sourceSalary = pricing[4].documentLinkValue();
            DateTime nextDate = pricing[1].dateTimeValue();
            if( nextDate != null &&
                ( nextChangeSalary == null || nextChangeSalary.compare( nextDate ) > 0 ) )
              nextChangeSalary = nextDate;
          }
          if( calculateFullCost )
          {
            costFull = pricing[2];
            sourceFull = pricing[5].documentLinkValue();
            DateTime nextDate = pricing[3].dateTimeValue();
            if( nextDate != null &&
                ( nextChangeFullCost == null || nextChangeFullCost.compare( nextDate ) > 0 ) )
              nextChangeFullCost = nextDate;
          }
        }
        else // $contract != null
        {
          salary = getSalary( contract );
          costFull = contract.getValue( "InternalPrice" );
          
          sourceSalary = new DocumentLink( contract );
          sourceFull = new DocumentLink( contract );
          
          // Contract fields take priority. getPricing is only consulted for the price the contract
          // leaves empty.
          if( ( calculateSalary && salary.isNull() ) || ( calculateFullCost && costFull.isNull() ) )
          {
            Value []pricing = getPricing( application, job, currentDate, employee, calculateSalary && salary.isNull(), calculateFullCost && costFull.isNull(), addSurcharge, recalculateCache );
          
            if( calculateSalary && salary.isNull() )
            {
              salary = pricing[0];
              sourceSalary = pricing[4].documentLinkValue();
              DateTime nextDate = pricing[1].dateTimeValue();
              if( nextDate != null &&
                  ( nextChangeSalary == null || nextChangeSalary.compare( nextDate ) > 0 ) )
                nextChangeSalary = nextDate;
            }
            if( calculateFullCost && costFull.isNull() )
            {
              costFull = pricing[2];
              sourceFull = pricing[5].documentLinkValue();
              DateTime nextDate = pricing[3].dateTimeValue();
              if( nextDate != null &&
                  ( nextChangeFullCost == null || nextChangeFullCost.compare( nextDate ) > 0 ) )
                nextChangeFullCost = nextDate;
            }
          }
          
          // Set Next Change of Contract: Tag nach Vertragsende
          DateTime contractEnd = contract.dateTimeValue( "ContractEnd" );
          if( contractEnd != null )
          {
            DateTime nextDate = new DateTime( contractEnd );
            // The next contract-driven change is the day after ContractEnd.
            nextDate.add( 5, 1 );
            
            // A contract ending the day before EndDatePlanning sets this flag. The salary period
            // is then broken down by working days instead of taking the full-estimate shortcut in
            // createPricing.
            if( nextDate.compare( new DateTime( job.dateTimeValue( "EndDatePlanning" ) ) ) == 0 )
              contractEndNextDateIsJobEnd = true;
            
            if( calculateSalary && nextDate != null &&
                ( nextChangeSalary == null || nextChangeSalary.compare( nextDate ) > 0 ) )
              nextChangeSalary = nextDate;
            if( calculateFullCost && nextDate != null &&
                ( nextChangeFullCost == null || nextChangeFullCost.compare( nextDate ) > 0 ) )
              nextChangeFullCost = nextDate;
          }
        }
      }
      else
      {
        Value []pricing = getPricing( application, job, currentDate, employee, calculateSalary, calculateFullCost, addSurcharge, recalculateCache );
        
        if( calculateSalary )
        {
          salary = pricing[0];
          sourceSalary = pricing[4].documentLinkValue();
          DateTime nextDate = pricing[1].dateTimeValue();
          if( nextDate != null &&
              ( nextChangeSalary == null || nextChangeSalary.compare( nextDate ) > 0 ) )
            nextChangeSalary = nextDate;
        }
        if( calculateFullCost )
        {
          costFull = pricing[2];
          sourceFull = pricing[5].documentLinkValue();
          DateTime nextDate = pricing[3].dateTimeValue();
          if( nextDate != null &&
              ( nextChangeFullCost == null || nextChangeFullCost.compare( nextDate ) > 0 ) )
            nextChangeFullCost = nextDate;
        }
      }
      
      if( calculateSalary && salary != null )
      {
        PricingPeriod newElement = null;
        
        // Kein weiterer Wechsel: Zeitraum bis zum Berechnungsende
        if( nextChangeSalary == null )
          newElement = createPricing( projectile, currentDate, calculationEnd, salary, sourceSalary );
        else
        {
          if (contractEndNextDateIsJobEnd) {
            newElement = createPricing( projectile, currentDate, nextChangeSalary, salary, sourceSalary, true );  
          }
          else {
            newElement = createPricing( projectile, currentDate, nextChangeSalary, salary, sourceSalary );
          }
        
        }
        periodsSalary.add( newElement );
      }
      if( calculateFullCost && costFull != null )
      {
        PricingPeriod newElement = null;
        
        if( nextChangeFullCost == null )
          newElement = createPricing( projectile, currentDate, calculationEnd, costFull, sourceFull );
        else
          newElement = createPricing( projectile, currentDate, nextChangeFullCost, costFull, sourceFull );
        periodsFullCost.add( newElement );
      }

      // Jump to the earliest pending change of either price. When both are null, currentDate
      // becomes null and the loop ends.
      if( nextChangeSalary == null )
      {
        currentDate = nextChangeFullCost;
      }
      else
      {
        if( nextChangeFullCost == null )
        {
          currentDate = nextChangeSalary;
        }
        else
        {
          if( nextChangeSalary.compareTo( nextChangeFullCost ) < 0 )
          {
            currentDate = nextChangeSalary;
          }
          else
          {
            currentDate = nextChangeFullCost;
          }
        }
      }
    } // while
  }
  
  private void loadContractOccupationPrices(Projectile projectile) throws
        DatastoreException
  {
    if( alsoTrackedInterval )
    {
      if( requiredBegin == null || requiredEnd == null )
      {
        if( requiredBegin == null )
          requiredBegin = job.dateTimeValue( "BeginDatePlanning" );
        if( requiredEnd == null )
          requiredEnd = job.dateTimeValue( "EndDatePlanning" );
        
        // Extract tracking period
        if( recalculateCache.hasTrackingPeriod( job.stringValue( "Job" ) ) )
        {
          TimePeriod trackingPeriod = recalculateCache.getTrackingPeriod( job.stringValue( "Job" ) );
          if( trackingPeriod != null )
          {
            requiredBegin = trackingPeriod.getStart();
            requiredEnd = trackingPeriod.getEnd();
          }
        }
        else
        {
          Query q = new Query();
          q.setType(DocumentType.TIME_TRACKING_DONE);
          q.setAccessControl(false);
          q.setSpecialProperty("SQL_FieldRequired", new Value("Date"));
          q.add(Query.exp("Job", "=", new Value(job.createDocumentLink())));
          Sorting sorting = new Sorting();
          sorting.sort("Date",true);
          q.setSorting(sorting);
          CollectionDocument allTimeTrackings = application.perform(q);

          if (allTimeTrackings.getDocumentCount() > 0) {
            DateTime earliestTrackingDate = allTimeTrackings.getDocument(0)
              .dateTimeValue("Date");
            DateTime latestTrackingDate = allTimeTrackings.getDocument(allTimeTrackings.
              getDocumentCount() - 1)
              .dateTimeValue("Date");

            if (earliestTrackingDate != null && earliestTrackingDate.compare(
              requiredBegin) < 0) {
              requiredBegin = earliestTrackingDate;
            }

            if (latestTrackingDate != null && requiredEnd.compare(latestTrackingDate)
              < 0) {
              requiredEnd = latestTrackingDate;
            }
          }
          
          recalculateCache.putTrackingPeriod( job.stringValue( "Job" ),
            new TimePeriod( requiredBegin, requiredEnd ) );
        }
      }
    }
    
    DateTime currentDate = new DateTime( job.dateTimeValue( "BeginDatePlanning" ) );
    DateTime calculationEnd = new DateTime( job.dateTimeValue( "EndDatePlanning" ) );
    
    if( requiredBegin != null && requiredBegin.compare( currentDate ) < 0 )
      currentDate = new DateTime( requiredBegin );
    if( requiredEnd != null && calculationEnd.compare( requiredEnd ) < 0 )
      calculationEnd = new DateTime( requiredEnd );

    if( calculationEnd.compare( currentDate ) < 0 )
      calculationEnd = currentDate; // END DateSettings
    
    calculationEnd.add( 5, 1 );
    // calculation begin and end are confirmed dates now
      
    Document employee = recalculateCache.getDocument( application,
                                                      job.documentLinkValue( "Employee" ), true );
    Employee employeeUtil = new Employee( employee );
    
    // null bedeutet, dass das nächste Datum noch nicht ermittelt wurde
    // wenn ein Datum ermittelt wurde, dieses aber vor $currentDate liegt, wird es null gesetzt
    DateTime nextChangeSalary = new DateTime( currentDate );

    while( currentDate != null &&
           currentDate.compareTo( calculationEnd ) < 0 )
    {
      // Only salary periods are produced in contract-occupation mode. The full-cost list stays
      // empty.
      boolean calculateSalary = nextChangeSalary != null && nextChangeSalary.compare( currentDate ) <= 0;
      
      if( calculateSalary )
        nextChangeSalary = null;

      Value salary = null;
      DocumentLink sourceSalary = null;
      
      if( employeeUtil.useContracts() )
      {
        Document contract = employeeUtil.getContract( currentDate );
              
        // Days without a contract still get a period, with an empty salary.
        salary = new Value( (byte) 2 );
        if( contract != null )
        { 
          Value []pricing = getPricing( application, job, currentDate, employee, true, false, false, recalculateCache );
          
          salary = pricing[0];
          sourceSalary = pricing[4].documentLinkValue();
          DateTime nextDate = pricing[1].dateTimeValue();
          
          if( nextDate != null &&
              ( nextChangeSalary == null || nextChangeSalary.compare( nextDate ) > 0 ) )
            nextChangeSalary = nextDate;
          
          // Set Next Change of Contract
          DateTime contractEnd = contract.dateTimeValue( "ContractEnd" );
          if( contractEnd != null )
          {
            nextDate = new DateTime( contractEnd );
            nextDate.add( 5, 1 );
            if( calculateSalary && nextDate != null &&
                ( nextChangeSalary == null || nextChangeSalary.compare( nextDate ) > 0 ) )
              nextChangeSalary = nextDate;
          }
        }
        else
        {
          Document otherContract = employeeUtil.getContractAfter( currentDate );
          // Assumes a later contract exists whenever no contract covers the date.
          if( calculateSalary && ( nextChangeSalary == null ||
                                   nextChangeSalary.compare( otherContract.dateTimeValue( "ContractBegin" ) ) > 0 ) )
          {
            Document nextContract = employeeUtil.getContractAfter( currentDate );
            if( nextContract != null )
              nextChangeSalary = nextContract.dateTimeValue( "ContractBegin" );
          }
        }
        if( calculateSalary && salary != null )
        {
          PricingPeriod newElement = null;
          
          if( nextChangeSalary == null )
            newElement = createPricing( projectile, currentDate, calculationEnd, salary, sourceSalary );
          else
            newElement = createPricing( projectile, currentDate, nextChangeSalary, salary, sourceSalary );
          periodsSalary.add( newElement );
        }
        // Advances to the next contract-driven change. Null ends the loop.
        currentDate = nextChangeSalary;
      }
      else
      {
        // Without contracts, no periods are built and the loop stops after one pass.
        currentDate = calculationEnd;
      }
    } // while
  }   //loadContractOccupationPrices

  public double getSurcharge(SurchargeInternalCostCache cache, Document timeTracking)
  {
    double surcharge = 1;
    if(timeTracking != null && !timeTracking.getValue("Date").isNull()) {
      DateTime date = timeTracking.dateValue("Date");

      Document surchargeDoc = cache.get(new PureDate(date), application);
      if( surchargeDoc != null )
      {
        // The surcharge is stored as a percentage on top of the base price. For example, Surcharge
        // 15 gives (100 + 15) / 100 = 1.15, and a missing document leaves the factor at 1.
        surcharge = (100 + surchargeDoc.doubleValue( "Surcharge" )) / 100;
      }
    }

    return surcharge;
  }

  public static double getSurcharge(Application application,
                                    SurchargeInternalCostCache cache, DateTime date) {
    double surcharge = 1;
    Document surchargeDoc = cache.get(new PureDate(date), application);
    if (surchargeDoc != null)
    {
      // Same percentage rule as the instance variant: Surcharge 20 gives a factor of 1.2. No
      // surcharge document for the day means a factor of 1.
      surcharge = (100 + surchargeDoc.doubleValue("Surcharge")) / 100;
    }
    return surcharge;
  }

  /**
   * Liefert das Gehalt eines Vertrags (bei nicht vorhandenem einen leeren Wert)
   */
  public static Value getSalary(Document contract)
  {
    // A Value built from byte 2 is the empty value. Callers test it with isNull(), so a contract
    // without salary never returns null.
    Value salary = new Value((byte) 2);
    if (!contract.getValue(salaryField).isNull())
    {
      salary = contract.getValue(salaryField);
    }
    return salary;
  }
  
 private static DatedPriceInfo getSalaryFromDatedPrices( Document employee,
                                            Document job,
                                            Application application,
                                            DateTime date )
 {
   
   Value price = new Value(0.0);

   DatedPriceInfo info = new DatedPriceInfo( price, null, null );

   Document sourceDoc = null;

   Value projectCurrency = null;

   // An employee with JobPriceInternal uses it directly. Otherwise later sources override earlier
   // ones: occupation, then customer-wise, then project-wise occupation.
   if( employee.hasValue( "JobPriceInternal" ) )
   {
     sourceDoc = employee;
   }

   else
   {    
     Document occupation = null;
     Document project = null;
     Document customer = null;
     
     try
     {
       occupation = job.followLink( "Occupation", false );
       project = job.followLink( "Project", false );
     
       if (project.hasValue("ProjectCurrency") && !project.getValue(
       "ProjectCurrency").isNull()) 
       {
         projectCurrency = project.getValue("ProjectCurrency");
       }
       
       if( !project.getValue( "Customer" ).isNull() )
       {
         customer = project.followLink( "Customer", false );
       }
         
     }
     catch( Exception ex )
     {
       application.log( ex );
     }
     
     if( occupation != null && occupation.hasValue( "JobPriceInternal" ) )
       sourceDoc = occupation;
     
     ComputationCache computationCache = ComputationCache.getInstance( application );
     if( customer != null && occupation != null )
     {
       Customer customerUtil = new Customer( customer );
       String occupationId = occupation.stringValue( "Occupation" );
       Document customerWise = customerUtil.getCustomerWiseOccupation( occupationId, computationCache );
       if( customerWise != null )
         sourceDoc = customerWise;
     }
     
     if( project != null && occupation!= null )
     {
       Project projectUtil = new Project( project );
       String occupationId = occupation.stringValue( "Occupation" );
       Document projectWise = projectUtil.getProjectWiseOccupation( occupationId, computationCache );
       if( projectWise != null )
       {
         sourceDoc = projectWise;
       }
     }
   }

   try
   {
     if( sourceDoc != null && ( sourceDoc.hasValue( "JobPriceInternal" ) &&
         !sourceDoc.getValue( "JobPriceInternal" ).isNull() ) )
     {
       DocumentLink priceLink = sourceDoc.documentLinkValue( "JobPriceInternal" );
       priceLink.setAccessControl( false );
       Document priceHeader = application.getDocument( priceLink );
       if( priceHeader != null )
       {
         ValueList details = priceHeader.collectionValue( "JobPriceDetails" );

         // Create sorting using the linked List
         SortedMap<DateTime, Document> sortMap =
             new TreeMap<DateTime, Document>();

         for( int i = 0; i < details.size(); i++ )
         {
           DocumentLink detailLink = details.get( i ).documentLinkValue();
           detailLink.setAccessControl( false );
           Document detailDoc = application.getDocument(detailLink);
           if (detailDoc != null)
           {
             boolean use = true;
             if (detailDoc.hasValue("Currency") &&
                 projectCurrency != null)
             {
               // Details in a currency other than the project's are skipped. Details without a
               // currency, or projects without a currency, accept every entry.
               if (detailDoc.getValue("Currency").compareTo((byte) 1, projectCurrency))
               {
                 use = false;
               }
             }

             if (use)
             {
               DateTime detailDate = detailDoc.dateValue("Date");
               sortMap.put(detailDate, detailDoc);
             }
           }
         }

         DateTime validUntil = null;

         // The entries are ascending by date. The price is the last entry on or before the date,
         // and validUntil is the first entry after it. Without an earlier entry, the initial 0.0
         // is kept.
         for( DateTime sortDate : sortMap.keySet() )
         {
           if( sortDate.compare( date ) > 0 )
           {
             validUntil = sortDate;
             break;
           }
           
           Document priceDetail = sortMap.get( sortDate );
           price = priceDetail.getValue( "Price" );
         }

         return new DatedPriceInfo( price, priceHeader, validUntil );

       }
     }
   }
   catch (Exception ex)
   {
     application.log(ex);
   }

   return info;
 }

  private static DatedPriceInfo getSalaryFromDatedPricesContract(Document job,
      Document contract,
     
      Application application,
      DateTime date)
  {
    Value price = new Value(0.0);
    DatedPriceInfo info = null;
       DocumentLink projectCurrency = null;
    boolean multiCurrency2 = application.hasModule("MultiCurrency2");
    if (multiCurrency2)
    {
      try
        {
          Value v = job.getLinked("Project.ProjectCurrency", false);
          if (!J.isNull(v))
          {
            projectCurrency = v.documentLinkValue();
          }
        }
        catch (Exception ex)
        {
          application.log(ex);
        }
      
    }
    
  // Without a project currency, the result is always null.
  if (projectCurrency != null)
    
  {
    if (contract.hasValue("Occupation")) {
      
      Document occupation = null;
      try {
        occupation = contract.followLink("Occupation", false);
        if (occupation.hasValue("HourlyPriceInternal") && !occupation
            .getValue("HourlyPriceInternal").isNull()) {
          price = occupation.getValue("HourlyPriceInternal");
        }
      }
      catch (Exception ex) {
        application.log(ex);
      }

      if (occupation != null && occupation.hasValue("JobPriceInternal")) {
        try {
          if (!occupation.getValue("JobPriceInternal").isNull()) {

            DocumentLink priceLink = occupation.documentLinkValue(
                "JobPriceInternal");
            priceLink.setAccessControl(false);
            Document priceHeader = application.getDocument(priceLink);
            if (priceHeader != null) {
              ValueList details = priceHeader.collectionValue("JobPriceDetails");

              // Create sorting using the linked List
              SortedMap<DateTime, Document> sortMap =
                  new TreeMap<DateTime, Document>();

              for (int i = 0; i < details.size(); i++) {
                DocumentLink detailLink = details.get(i).documentLinkValue();
                detailLink.setAccessControl(false);
                Document detailDoc = application.getDocument(detailLink);
                // Only details explicitly in the project currency are taken into account. Details
                // without a currency are ignored here.
                if (detailDoc != null && detailDoc.hasValue("Currency") && !detailDoc.getValue("Currency").isNull() && 
                  detailDoc.documentLinkValue("Currency").equals(projectCurrency))
                {
                  DateTime detailDate = detailDoc.dateValue("Date");
                  sortMap.put(detailDate, detailDoc);
                }
              }

              boolean priceFound = false;
              DateTime validUntil = null;

              for (DateTime sortDate : sortMap.keySet()) {
                if (sortDate.compare(date) > 0) {
                  validUntil = sortDate;
                  priceFound = true;
                  break;
                }

                Document priceDetail = sortMap.get(sortDate);
                price = priceDetail.getValue("Price");
                priceFound = true;
              }

              // Returns null when the header has no matching details, so the caller keeps the
              // occupation price.
              if (priceFound) {
                info = new DatedPriceInfo(price, priceHeader, validUntil);
              }

              return info;

            }
          }
        }
        catch (Exception ex) {
          application.log(ex);
        }
      }
    }
  }

    return info;
  }

  /**
   * Dated price result: the price in effect, the price header it came from, and the first later
   * entry date at which the price changes. A null validUntil means the price does not change
   * again.
   */
  public static class DatedPriceInfo
  {
    private Value price;
    private Document priceHeader;
    private DateTime validFrom;
    private DateTime validUntil;

    public DatedPriceInfo( Value price, Document header, DateTime validUntil )
    {
      this.price = price;
      priceHeader = header;
      this.validUntil = validUntil;
    }

    public DatedPriceInfo( Value price, Document header, DateTime validFrom, DateTime validUntil )
    {
      this.price = price;
      priceHeader = header;
      this.validFrom = validFrom;
      this.validUntil = validUntil;
    }
    
    public Value getPrice()
    {
      return price;
    }
    
    public Document getHeader()
    {
      return priceHeader;
    }

    public DateTime getValidFrom()
    {
      return validFrom;
    }
    
    public DateTime getValidUntil()
    {
      return validUntil;
    }
  }
}
