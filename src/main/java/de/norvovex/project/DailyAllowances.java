package de.norvovex.project;

import java.util.Calendar;

import com.infodesire.v20.BSM;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.money.Currency;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.ProjectileImpl;

public class DailyAllowances {

    static final int size = 12;
    static final int sizeNew = 2;
    static final int sizeCZ = 3;
    static final int TH_08 = 8;
    static final int TH_24 = 24;

    public static final int CZK_5 = 5;
    public static final int CZK_12 = 12;
    public static final int CZK_18 = 18;

    public static final int CZE_1 = 1;
    public static final int CZE_12 = 12;
    public static final int CZE_18 = 18;
    
    private boolean czechCZK = false;
    private boolean czechCEUR = false;
    
    private static int PRECISION_CZ = 6;
    // regular day allowances
    private Double allowances03Hours;
    private Double allowances04Hours;
    private Double allowances05Hours;
    private Double allowances06Hours;
    private Double allowances07Hours;
    private Double allowances08Hours;
    private Double allowances09Hours;
    private Double allowances10Hours;
    private Double allowances11Hours;
    private Double allowances12Hours;
    private Double allowances14Hours;
    private Double allowances24Hours;
    // alternative rates. Mainly used to display foreign currencies
    // if some local or secondary currency is used in cost Report
    private Double allowances03Hours2;
    private Double allowances04Hours2;
    private Double allowances05Hours2;
    private Double allowances06Hours2;
    private Double allowances07Hours2;
    private Double allowances08Hours2;
    private Double allowances09Hours2;
    private Double allowances10Hours2;
    private Double allowances11Hours2;
    private Double allowances12Hours2;
    private Double allowances14Hours2;
    private Double allowances24Hours2;
    private Double allowances24New = 0.0;
    private Double allowances08New = 0.0;
    private Double allowanceArrivalDeparture = 0.0;
    private int[] thresholds = {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 24};
    private int[] thresholdsNew = {TH_08, TH_24};
    private int[] thresholdsCZ_CZK = {CZK_5, CZK_12, CZK_18};
    private int[] thresholdsCZ_EUR = {CZE_1, CZE_12, CZE_18};
    private Double[] allowances = new Double[size];
    private Double[] allowances2 = new Double[size];
    private Double[] allowancesNew = new Double[sizeNew];
    private Double[] allowancesCZ_CZK = new Double[sizeCZ];
    private Double[] allowancesCZ_EUR = new Double[sizeCZ];
    private double hoursFirstDay;
    private int fullDays;
    private double hoursLastDay;
    private double allowanceHoursFirstDay;
    private double pureAllowanceHoursFirstDay;
    private double allowanceHoursLastDay;
    private double pureAllowanceHoursLastDay;
    private double allowanceFullDays;
    private double allowanceHoursFirstDay2;
    private double allowanceHoursLastDay2;
    private double allowanceFullDays2;
    private double relevantAllowance;
    private double pureAllowance;
    // Localcurrency can be supplied by methods calling the constructor
    // The secondary allowances are converted into it
    private Currency localCurrency;
    private MoneyExchange moneyExchange;
    private DateTime exchangeRateDate;
    private Currency flatRateCurrency;
    double currencyRateFlatRateProject = 1.0;
    // when set, a rate only applies if the hours exceed its threshold;
    // otherwise it applies if the hours reach the threshold
    private boolean calculateExclusively = false;
    private double mealReduction = 0.0;
    private Application application;
    private Document travel;

    /**
     * Constructor without a local currency.
     * 
     * @param travelDoc
     */
    public DailyAllowances(Document travelDoc) {
        this(travelDoc, null);
    }

    /**
     * Constructor including the local currency. The local currency will be
     * determined by various methods calling this constructor. 
     * 
     * @param travelDoc
     */
    public DailyAllowances( Document travelDoc, Currency localCurrency) {
        this.localCurrency = localCurrency;

        application = travelDoc.getApplication();
        travel = travelDoc;
        Projectile projectile = ProjectileImpl.getInstance(application);
        moneyExchange = projectile.getMoneyExchange();        
        int option = projectile.getSettings().getMealReductOption();
        exchangeRateDate = travelDoc.dateValue("TimeEnd");
        
        // The Czech flags below force the old regulation, because the Czech tables define their
        // own thresholds.
        boolean newRegulation = Travel.newRegulationApplies(travelDoc, true);
        Document flatRateDoc = null;
        
        try{
        	flatRateDoc = travelDoc.followLink("FlatRate", false);
        }catch(AccessException ex){

        }catch(DatastoreException ex){
        	application.log(ex);
        }
           
if (flatRateDoc != null) {
  
        if (flatRateDoc.hasValue("CalculateExclusive")) {
            calculateExclusively = flatRateDoc.booleanValue("CalculateExclusive");
        }
 
        
        flatRateCurrency = null; 
        if(flatRateDoc.has("SecondaryCurrency")) {
        	flatRateCurrency = projectile.getCurrencyByLink(flatRateDoc.documentLinkValue("SecondaryCurrency") );
        }
        if( flatRateCurrency == null )
        	flatRateCurrency = projectile.getDefaultCurrency();
        
        if (flatRateDoc.hasValue("CZTravelCost")) {
            czechCZK = flatRateDoc.booleanValue("CZTravelCost");
            newRegulation = false;
        }
        if (flatRateDoc.hasValue("CZTravelCostEUR")) {
            czechCEUR = flatRateDoc.booleanValue("CZTravelCostEUR");
            newRegulation = false;
        }
        
        // readAllowances must run after the CZ flags and calculateExclusively are set, and before
        // any getAllowanceAmount call. Otherwise the lookup tables are still empty.
        readAllowances(flatRateDoc);
        
        DateTime firstDay = travelDoc.dateValue("TimeBegin");
        DateTime lastDay = travelDoc.dateValue("TimeEnd");

        
        double[] hoursAndDays = Travel.getHoursAndFullDays(travelDoc);        
        setHoursFirstDay(hoursAndDays[0]);
        setHoursLastDay(hoursAndDays[1]);
        setFullDays(new Value(hoursAndDays[2]).intValue());


        // The plain threshold lookup is enough for single-day travel. Multi-day travel under the
        // new regulation is recomputed below to add the arrival/departure rule.
        allowanceHoursFirstDay = getAllowanceAmount(hoursFirstDay, newRegulation);
        allowanceHoursLastDay = getAllowanceAmount(hoursLastDay, newRegulation);
        if (newRegulation == true && firstDay.daysTill(lastDay) > 0) {
            Double[] allowances = firstLastDayAllowanceNew(travelDoc, newRegulation);
            allowanceHoursFirstDay = allowances[0];
            allowanceHoursLastDay = allowances[1];
        }
        // allowances before meal reduction
        pureAllowanceHoursFirstDay = allowanceHoursFirstDay;
        pureAllowanceHoursLastDay = allowanceHoursLastDay;
        allowanceHoursFirstDay2 = intoLocal( getAllowanceAmount2(hoursFirstDay) ) ;
        allowanceHoursLastDay2 = intoLocal( getAllowanceAmount2(hoursLastDay) );


        double reductionMealsFirstDay = getMealReduction(travelDoc, flatRateDoc, firstDay);
        mealReduction = mealReduction + reductionMealsFirstDay;
        if (reductionMealsFirstDay > 0) {
            // The reduction is always based on the 24-hour rate, not on the day's own rate. A
            // partial day at 14.0 with a 24-hour rate of 28.0 and a factor of 0.2 drops to 14 -
            // 5.6 = 8.4.
            double mealDeduction = getAllowanceAmount(24.0, newRegulation)  * reductionMealsFirstDay;
            allowanceHoursFirstDay = allowanceHoursFirstDay - mealDeduction;
            double mealDeduction2 = intoLocal( getAllowanceAmount2(24.0) )  * reductionMealsFirstDay;
            allowanceHoursFirstDay2 = allowanceHoursFirstDay2 - mealDeduction2;
            if (option == 0 || option ==1) {
                // options 0 and 1 do not allow a negative allowance
                if (allowanceHoursFirstDay < 0) allowanceHoursFirstDay = 0.0;
                if (allowanceHoursFirstDay2 < 0) allowanceHoursFirstDay2 = 0.0;
            }
        }
        // On a one-day travel, the last day is the first day. Skipping it here avoids deducting
        // the meals twice.
        if (firstDay.compare(lastDay) < 0) {
            double reductionMealsLastDay = getMealReduction(travelDoc, flatRateDoc, lastDay);
            mealReduction =  mealReduction + reductionMealsLastDay;
            if (reductionMealsLastDay > 0.0) {
                double mealDeduction = getAllowanceAmount(24.0, newRegulation)  * reductionMealsLastDay;
                allowanceHoursLastDay = allowanceHoursLastDay - mealDeduction;
                double mealDeduction2 = intoLocal( getAllowanceAmount2(24.0) )  * reductionMealsLastDay;
                allowanceHoursLastDay2 = allowanceHoursLastDay2 - mealDeduction2;
                if (option == 0 || option ==1) {
                    // options 0 and 1 do not allow a negative allowance
                    if (allowanceHoursLastDay < 0) allowanceHoursLastDay = 0.0;
                    if (allowanceHoursLastDay2 < 0) allowanceHoursLastDay2 = 0.0;
                }
            }
            // multi day travel: loop over all full days,
            // since day 1 and last day are treated above
            if (fullDays > 0) {
                // loop over the days
                DateTime loopDay = new DateTime(firstDay);
                loopDay.add(Calendar.DAY_OF_MONTH, 1);
                double all24 = getAllowanceAmount(24.0, newRegulation);
                double all24_2 = intoLocal( getAllowanceAmount2(24.0) );
                while (loopDay.compare(lastDay) < 0) {
                    double reductionMealsFullDay = getMealReduction(travelDoc, flatRateDoc, loopDay);
                    mealReduction = mealReduction + reductionMealsFullDay;
                    // arrival/departure is not considered for full days
                    allowanceFullDays += all24 - all24 * reductionMealsFullDay;
                    allowanceFullDays2 += all24_2 - all24_2 * reductionMealsFullDay;
                    if (option == 0 || option == 1) {
                        if (allowanceFullDays  < 0) allowanceFullDays = 0.0;
                        if (allowanceFullDays2  < 0) allowanceFullDays2 = 0.0;
                    }
                    loopDay.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }

        // Only the primary amounts are converted into the project currency, and rounded to 2
        // decimals. The suffix-2 amounts are left unconverted. The rate used is that of the first
        // day.
        boolean multiCurrency2 = application.hasModule("MultiCurrency2");
        if (multiCurrency2) {
          // Get currency of FlatRate
          Currency currency = projectile.getDefaultCurrency();
          if (flatRateDoc.hasValue("Currency") && !flatRateDoc.getValue("Currency").isNull()) {
            currency = projectile.getCurrencyByLink(flatRateDoc.documentLinkValue("Currency"));
          }
          if (currency != null) {
            String fromCurrency = currency.getPrintConstant();
            String toCurrency = projectile.getDefaultCurrency().getPrintConstant();
            try {
                //Look for Project currency
                Value projectCurrencyValue = travelDoc.getLinkedValue(null, "Project.ProjectCurrency", false, false);
                // Without a project currency on the linked project, no conversion happens, even if
                // the flat rate currency differs from the default.
                if (projectCurrencyValue != null && !projectCurrencyValue.isNull()) {
                    DocumentLink pcl = projectCurrencyValue.documentLinkValue();
                    pcl.setAccessControl(false);
                    Document projectCurrencyDoc = application.getDocument(pcl);
                    if (projectCurrencyDoc != null) {
                        toCurrency = new Currency(projectCurrencyDoc).getPrintConstant();
                    }
                    MoneyExchange moneyExchange = projectile.getMoneyExchange();
                    try {
                        double rate = moneyExchange.convert(1, fromCurrency, toCurrency, firstDay);
                        allowanceHoursFirstDay = Value.round(allowanceHoursFirstDay * rate, 2);
                        allowanceHoursLastDay = Value.round(allowanceHoursLastDay * rate, 2);
                        allowanceFullDays = Value.round(allowanceFullDays * rate, 2);
                        currencyRateFlatRateProject = rate;
                    }
                    catch (NoExchangeRateException ex) {
                        application.log(ex);
                    }
                }
            }
            catch (Exception ex) {
                application.log(ex);
            }
          }
        }
}
    }
    
    /**
     * if a local currency has been supplied as an argument
     * the method converts into it. If no exchange rate is
     * available, the amount is returned unchanged.
     * @param amount in the Currency of the daily allowance
     * @return 
     */
    private double intoLocal(double amount){
        if( localCurrency == null) return amount;
        try{
            return moneyExchange.convert(amount, 
            		                     flatRateCurrency.getPrintConstant(), 
            		                     localCurrency.getPrintConstant(), 
            		                     exchangeRateDate);
        }catch(NoExchangeRateException ex){
            // If no rate exists, the error is reported, and the unconverted amount is returned as
            // a fallback.
            BSM.fatal(ex, ex.getMessage());
        }
        return amount;
    }

    /**
     * @param hours eine Stundenanzahl
     * @param flatRateDoc Pauschalen
     */
    public DailyAllowances(Document travelDoc, Document flatRateDoc, int hours, DateTime date) {
        application = travelDoc.getApplication();
        travel = travelDoc;

        
        // The CZ flags are set only after this call. readAllowances does not use them, so the
        // order does not matter here.
        readAllowances(flatRateDoc);

        if (flatRateDoc.hasValue("CalculateExclusive")) {
            calculateExclusively = flatRateDoc.booleanValue("CalculateExclusive");
        }

        double mealReduct = getMealReduction(travelDoc, flatRateDoc, date);
        mealReduction = mealReduction + mealReduct;
        boolean newRegulation = Travel.newRegulationApplies(travelDoc, true);

        if (flatRateDoc.hasValue("CZTravelCost")) {
          czechCZK = flatRateDoc.booleanValue("CZTravelCost");
          newRegulation = false;
        }
        if (flatRateDoc.hasValue("CZTravelCostEUR")) {
          czechCEUR = flatRateDoc.booleanValue("CZTravelCostEUR");
          newRegulation = false;
        }
        
        if (newRegulation == true ) {
            double[] hoursAndDays = Travel.getHoursAndFullDays(travelDoc);        
            setHoursFirstDay(hoursAndDays[0]);
            setHoursLastDay(hoursAndDays[1]);
            setFullDays(new Value(hoursAndDays[2]).intValue());      
            
          // A full day under the new regulation uses the plain threshold rate, without the
          // arrival/departure rule.
          if (hours >= 24) {
              double allowance = getAllowanceAmount(hours, newRegulation);
              relevantAllowance = allowance;
              pureAllowance = allowance;
          } else {
              Double[] allowances = firstLastDayAllowanceNew(travelDoc, newRegulation);
              allowanceHoursFirstDay = allowances[0];
              allowanceHoursLastDay = allowances[1];
              DateTime localDate = new DateTime(date);
              localDate.setMidnight(false);
              DateTime begin = travelDoc.dateValue("TimeBegin");
              begin.setMidnight(false);
              DateTime end = travelDoc.dateValue("TimeEnd");
              end.setMidnight(false);
              double allowance = 0;
              // Date matching is by calendar day. On a one-day travel the first-day branch wins.
              if (localDate.compareTo(begin) == 0) {
                // first day
                  if (travelDoc.hasValue("AddArrivalDeparture") && travelDoc.booleanValue("AddArrivalDeparture") == true) {
                      allowance = allowanceHoursFirstDay;
                  } else {
                      // Without arrival/departure, it builds a full calculation of the travel to
                      // get the unreduced first-day amount. This includes the hours-summing rule
                      // of firstLastDayAllowanceNew.
                      DailyAllowances das = new DailyAllowances(travelDoc);
                      allowance = das.pureAllowanceHoursFirstDay;
                  }
                  
              } else if (localDate.compareTo(end) == 0) {
                // last day
                  if (travelDoc.hasValue("AddArrivalDeparture") && travelDoc.booleanValue("AddArrivalDeparture") == true) {
                      allowance = allowanceHoursLastDay;
                  } else {
                      DailyAllowances das = new DailyAllowances(travelDoc);
                      allowance = das.pureAllowanceHoursLastDay;
                  }
                  
              } else  {
                  allowance = getAllowanceAmount(hours, newRegulation);
              }
              relevantAllowance = allowance;
              pureAllowance = allowance;

          }

        } else {
          // old regulation
          double allowance = getAllowanceAmount(hours, newRegulation) ;
          relevantAllowance = allowance;
          pureAllowance = allowance;
        }


    }

    private void readAllowances(Document flatRateDoc) {

        
        //Tagespauschalen für Projekte
        if (flatRateDoc.hasValue("DailyAllowance03Internal") && !flatRateDoc.getValue("DailyAllowance03Internal").isNull()) {
            setAllowances03Hours(new Double(flatRateDoc.doubleValue("DailyAllowance03Internal")));
        }
        if (flatRateDoc.hasValue("DailyAllowance04Internal") && !flatRateDoc.getValue("DailyAllowance04Internal").isNull()) {
            setAllowances04Hours(new Double(flatRateDoc.doubleValue("DailyAllowance04Internal")));
        }
        if (flatRateDoc.hasValue("DailyAllowance05Internal") && !flatRateDoc.getValue("DailyAllowance05Internal").isNull()) {
            setAllowances05Hours(new Double(flatRateDoc.doubleValue("DailyAllowance05Internal")));
        }
        if (flatRateDoc.hasValue("DailyAllowance06Internal") && !flatRateDoc.getValue("DailyAllowance06Internal").isNull()) {
            setAllowances06Hours(new Double(flatRateDoc.doubleValue("DailyAllowance06Internal")));
        }
        if (flatRateDoc.hasValue("DailyAllowance07Internal") && !flatRateDoc.getValue("DailyAllowance07Internal").isNull()) {
            setAllowances07Hours(new Double(flatRateDoc.doubleValue("DailyAllowance07Internal")));
        }
        if (flatRateDoc.hasValue("DailyAllowance08Internal") && !flatRateDoc.getValue("DailyAllowance08Internal").isNull()) {
            setAllowances08Hours(new Double(flatRateDoc.doubleValue("DailyAllowance08Internal")));
        }
        if (flatRateDoc.hasValue("DailyAllowance09Internal") && !flatRateDoc.getValue("DailyAllowance09Internal").isNull()) {
            setAllowances09Hours(new Double(flatRateDoc.doubleValue("DailyAllowance09Internal")));
        }
        if (flatRateDoc.hasValue("DailyAllowance10Internal") && !flatRateDoc.getValue("DailyAllowance10Internal").isNull()) {
            setAllowances10Hours(new Double(flatRateDoc.doubleValue("DailyAllowance10Internal")));
        }
        if (flatRateDoc.hasValue("DailyAllowance11Internal") && !flatRateDoc.getValue("DailyAllowance11Internal").isNull()) {
            setAllowances11Hours(new Double(flatRateDoc.doubleValue("DailyAllowance11Internal")));
        }
        if (flatRateDoc.hasValue("DailyAllowance12Internal") && !flatRateDoc.getValue("DailyAllowance12Internal").isNull()) {
            setAllowances12Hours(new Double(flatRateDoc.doubleValue("DailyAllowance12Internal")));
        }
        if (flatRateDoc.hasValue("DailyAllowance14Internal") && !flatRateDoc.getValue("DailyAllowance14Internal").isNull()) {
            setAllowances14Hours(new Double(flatRateDoc.doubleValue("DailyAllowance14Internal")));
        }
        if (flatRateDoc.hasValue("DailyAllowance24Internal") && !flatRateDoc.getValue("DailyAllowance24Internal").isNull()) {
            setAllowances24Hours(new Double(flatRateDoc.doubleValue("DailyAllowance24Internal")));
        }

        if (flatRateDoc.hasValue("Daily03Internal2") && !flatRateDoc.getValue("Daily03Internal2").isNull()) {
            setAllowances03Hours2(new Double(flatRateDoc.doubleValue("Daily03Internal2")));
        }
        if (flatRateDoc.hasValue("Daily04Internal2") && !flatRateDoc.getValue("Daily04Internal2").isNull()) {
            setAllowances04Hours2(new Double(flatRateDoc.doubleValue("Daily04Internal2")));
        }
        if (flatRateDoc.hasValue("Daily05Internal2") && !flatRateDoc.getValue("Daily05Internal2").isNull()) {
            setAllowances05Hours2(new Double(flatRateDoc.doubleValue("Daily05Internal2")));
        }
        if (flatRateDoc.hasValue("Daily06Internal2") && !flatRateDoc.getValue("Daily06Internal2").isNull()) {
            setAllowances06Hours2(new Double(flatRateDoc.doubleValue("Daily06Internal2")));
        }
        if (flatRateDoc.hasValue("Daily07Internal2") && !flatRateDoc.getValue("Daily07Internal2").isNull()) {
            setAllowances07Hours2(new Double(flatRateDoc.doubleValue("Daily07Internal2")));
        }
        // The field name is read exactly as written. If the document has no such field, the
        // secondary 8-hour rate stays null and falls back to a lower rate.
        if (flatRateDoc.hasValue("Daily08nternal2") && !flatRateDoc.getValue("Daily08nternal2").isNull()) {
            setAllowances08Hours2(new Double(flatRateDoc.doubleValue("Daily08nternal2")));
        }
        if (flatRateDoc.hasValue("Daily09Internal2") && !flatRateDoc.getValue("Daily09Internal2").isNull()) {
            setAllowances09Hours2(new Double(flatRateDoc.doubleValue("Daily09Internal2")));
        }
        if (flatRateDoc.hasValue("Daily10Internal2") && !flatRateDoc.getValue("Daily10Internal2").isNull()) {
            setAllowances10Hours2(new Double(flatRateDoc.doubleValue("Daily10Internal2")));
        }
        if (flatRateDoc.hasValue("Daily11Internal2") && !flatRateDoc.getValue("Daily11Internal2").isNull()) {
            setAllowances11Hours2(new Double(flatRateDoc.doubleValue("Daily11Internal2")));
        }
        if (flatRateDoc.hasValue("Daily12Internal2") && !flatRateDoc.getValue("Daily12Internal2").isNull()) {
            setAllowances12Hours2(new Double(flatRateDoc.doubleValue("Daily12Internal2")));
        }
        if (flatRateDoc.hasValue("Daily14Internal2") && !flatRateDoc.getValue("Daily14Internal2").isNull()) {
            setAllowances14Hours2(new Double(flatRateDoc.doubleValue("Daily14Internal2")));
        }
        if (flatRateDoc.hasValue("Daily24Internal2") && !flatRateDoc.getValue("Daily24Internal2").isNull()) {
            setAllowances24Hours2(new Double(flatRateDoc.doubleValue("Daily24Internal2")));
        }
        if (flatRateDoc.hasValue("DailyAllowance24New") && !flatRateDoc.getValue("DailyAllowance24New").isNull()) {
            setAllowances24New(new Double(flatRateDoc.doubleValue("DailyAllowance24New")));
        }
        if (flatRateDoc.hasValue("DailyAllowance08New") && !flatRateDoc.getValue("DailyAllowance08New").isNull()) {
            setAllowances08New(new Double(flatRateDoc.doubleValue("DailyAllowance08New")));
        }
        if (flatRateDoc.hasValue("ArrivalDeparture") && !flatRateDoc.getValue("ArrivalDeparture").isNull()) {
            setAllowanceArrivalDeparture(new Double(flatRateDoc.doubleValue("ArrivalDeparture")));
        }

        allowances = new Double[]{allowances03Hours, allowances04Hours, allowances05Hours, allowances06Hours, allowances07Hours, allowances08Hours,
            allowances09Hours, allowances10Hours, allowances11Hours, allowances12Hours, allowances14Hours, allowances24Hours};
        allowances2 = new Double[]{allowances03Hours2, allowances04Hours2, allowances05Hours2, allowances06Hours2, allowances07Hours2, allowances08Hours2,
            allowances09Hours2, allowances10Hours2, allowances11Hours2, allowances12Hours2, allowances14Hours2, allowances24Hours2};
        allowancesNew = new Double[]{allowances08New, allowances24New};
        // The Czech tables are filled only when all six fields exist. Otherwise they keep null
        // entries, and the Czech lookup returns 0.0.
        if (flatRateDoc.hasValue("DailyCZMinCZK") && flatRateDoc.hasValue("DailyCZMoreCZK") && flatRateDoc.hasValue("DailyCZFullCZK")
                && flatRateDoc.hasValue("DailyCZMinEUR") && flatRateDoc.hasValue("DailyCZMoreEUR") && flatRateDoc.hasValue("DailyCZFullEUR")) {
            double cz1 = flatRateDoc.doubleValue("DailyCZMinCZK");
            double cz2 = flatRateDoc.doubleValue("DailyCZMoreCZK");
            double cz3 = flatRateDoc.doubleValue("DailyCZFullCZK");
            double ce1 = flatRateDoc.doubleValue("DailyCZMinEUR");
            double ce2 = flatRateDoc.doubleValue("DailyCZMoreEUR");
            double ce3 = flatRateDoc.doubleValue("DailyCZFullEUR");
            allowancesCZ_CZK = new Double[]{cz1, cz2, cz3};
            allowancesCZ_EUR = new Double[]{ce1, ce2, ce3};

        }
    }

    public Double getAllowances03Hours() {
        return allowances03Hours;
    }

    public Double getAllowances04Hours() {
        return allowances04Hours;
    }

    public Double getAllowances05Hours() {
        return allowances05Hours;
    }

    public Double getAllowances06Hours() {
        return allowances06Hours;
    }

    public Double getAllowances07Hours() {
        return allowances07Hours;
    }

    public Double getAllowances08Hours() {
        return allowances08Hours;
    }

    public Double getAllowances09Hours() {
        return allowances09Hours;
    }

    public Double getAllowances10Hours() {
        return allowances10Hours;
    }

    public Double getAllowances11Hours() {
        return allowances11Hours;
    }

    public Double getAllowances12Hours() {
        return allowances12Hours;
    }

    public Double getAllowances14Hours() {
        return allowances14Hours;
    }

    public Double getAllowances24Hours() {
        return allowances24Hours;
    }

    public Double getAllowances08NewHours() {
        return allowances08New;
    }

    public Double getAllowances24NewHours() {
        return allowances24New;
    }

    public Double getAllowanceArrivalDeparture() {
        return allowanceArrivalDeparture;
    }

    public double getHoursFirstDay() {
        return hoursFirstDay;
    }

    public int getFullDays() {
        return fullDays;
    }

    public double getHoursLastDay() {
        return hoursLastDay;
    }

    public double getAllowanceHoursFirstDay() {
        return allowanceHoursFirstDay;
    }

    public double getPureAllowanceHoursFirstDay() {
        return pureAllowanceHoursFirstDay;
    }

    public double getAllowanceHoursFirstDay2() {
        return allowanceHoursFirstDay2;
    }

    public double getAllowanceHoursLastDay() {
        return allowanceHoursLastDay;
    }

    public double getPureAllowanceHoursLastDay() {
        return pureAllowanceHoursLastDay;
    }

    public double getAllowanceHoursLastDay2() {
        return allowanceHoursLastDay2;
    }

    public double getAllowanceFullDays() {
        return allowanceFullDays;
    }

    public double getAllowanceFullDays2() {
        return allowanceFullDays2;
    }

    public double getRelevantAllowance() {
        return relevantAllowance;
    }

    public double getPureAllowance() {
        return pureAllowance;
    }

    public double getMealReduction() {
        return mealReduction;
    }

    public void setAllowances03Hours(Double allowances03Hours) {
        this.allowances03Hours = allowances03Hours;
    }

    public void setAllowances04Hours(Double allowances04Hours) {
        this.allowances04Hours = allowances04Hours;
    }

    public void setAllowances05Hours(Double allowances05Hours) {
        this.allowances05Hours = allowances05Hours;
    }

    public void setAllowances06Hours(Double allowances06Hours) {
        this.allowances06Hours = allowances06Hours;
    }

    public void setAllowances07Hours(Double allowances07Hours) {
        this.allowances07Hours = allowances07Hours;
    }

    public void setAllowances08Hours(Double allowances08Hours) {
        this.allowances08Hours = allowances08Hours;
    }

    public void setAllowances09Hours(Double allowances09Hours) {
        this.allowances09Hours = allowances09Hours;
    }

    public void setAllowances10Hours(Double allowances10Hours) {
        this.allowances10Hours = allowances10Hours;
    }

    public void setAllowances11Hours(Double allowances11Hours) {
        this.allowances11Hours = allowances11Hours;
    }

    public void setAllowances12Hours(Double allowances12Hours) {
        this.allowances12Hours = allowances12Hours;
    }

    public void setAllowances14Hours(Double allowances14Hours) {
        this.allowances14Hours = allowances14Hours;
    }

    public void setAllowances24Hours(Double allowances24Hours) {
        this.allowances24Hours = allowances24Hours;
    }

    public void setAllowances03Hours2(Double allowances03Hours) {
        this.allowances03Hours2 = allowances03Hours;
    }

    public void setAllowances04Hours2(Double allowances04Hours) {
        this.allowances04Hours2 = allowances04Hours;
    }

    public void setAllowances05Hours2(Double allowances05Hours) {
        this.allowances05Hours2 = allowances05Hours;
    }

    public void setAllowances06Hours2(Double allowances06Hours) {
        this.allowances06Hours2 = allowances06Hours;
    }

    public void setAllowances07Hours2(Double allowances07Hours) {
        this.allowances07Hours2 = allowances07Hours;
    }

    public void setAllowances08Hours2(Double allowances08Hours) {
        this.allowances08Hours2 = allowances08Hours;
    }

    public void setAllowances09Hours2(Double allowances09Hours) {
        this.allowances09Hours2 = allowances09Hours;
    }

    public void setAllowances10Hours2(Double allowances10Hours) {
        this.allowances10Hours2 = allowances10Hours;
    }

    public void setAllowances11Hours2(Double allowances11Hours) {
        this.allowances11Hours2 = allowances11Hours;
    }

    public void setAllowances12Hours2(Double allowances12Hours) {
        this.allowances12Hours2 = allowances12Hours;
    }

    public void setAllowances14Hours2(Double allowances14Hours) {
        this.allowances14Hours2 = allowances14Hours;
    }

    public void setAllowances24Hours2(Double allowances24Hours) {
        this.allowances24Hours2 = allowances24Hours;
    }

    public void setAllowances24New(Double allowance24New) {
        this.allowances24New = allowance24New;
    }

    public void setAllowances08New(Double allowance08New) {
        this.allowances08New = allowance08New;
    }

    public void setAllowanceArrivalDeparture(Double allowanceArrivalDeparture) {
        this.allowanceArrivalDeparture = allowanceArrivalDeparture;
    }

    public void setHoursFirstDay(double hoursFirstDay) {
        this.hoursFirstDay = hoursFirstDay;
    }

    public void setHoursLastDay(double hoursLastDay) {
        this.hoursLastDay = hoursLastDay;
    }

    public void setFullDays(int fullDays) {
        this.fullDays = fullDays;
    }

    public double getAllowanceAmount(double hours, boolean newRegulation, DateTime date, Document travel, Document flatRate) {
        double amount = getAllowanceAmount(hours, newRegulation) * currencyRateFlatRateProject;
        double reductionMealsDay = getMealReduction(travel, flatRate, date);
        if (reductionMealsDay > 0.0) {
            double mealDeduction = amount * reductionMealsDay;
            amount = amount - mealDeduction;
            Projectile projectile = ProjectileImpl.getInstance(travel.getApplication());
            int option = projectile.getSettings().getMealReductOption();
            // Options 0 and 1 clamp a negative amount to zero. Other options let the reduction go
            // below zero.
            if (option == 0 || option == 1) {
                if (amount < 0) amount = 0.0;
            }
        }
        return amount;
    }

    public double getAllowanceAmount(double hours, boolean newRegulation) {
        double amount = 0.0;
        if (!czechCZK && !czechCEUR) {
            if (newRegulation == true) {
                // New regulation, with thresholds 8 and 24. Any hours above 8 qualify for the
                // 8-hour rate, and 24 hours or more qualify for the 24-hour rate. Exactly 8 hours
                // does not qualify, so 8.0 returns 0.0.
                for (int i = sizeNew - 1; i >= 0; i--) {
                    int threshold =  thresholdsNew[i];
                    if ((hours > threshold) || (hours >= 24 && hours >= threshold)) {
                        Double allowance = allowancesNew[i];
                        if (allowance != null) {
                            amount = allowance.doubleValue();
                            return amount;
                        }
                        // The fallback reads the old 12-entry table at index i, not the new table.
                        // i=1 looks at allowances[1] and allowances[0], which are the 4-hour and
                        // 3-hour rates. Because this branch does not return, a match found here
                        // can still be overwritten at a lower i.
                        for (int j = i; j >= 0 && allowance == null; j--) {
                            allowance = allowances[j];
                        }

                        if (allowance != null) {
                            amount = allowance.doubleValue();
                        }

                    }

                }
            } else {

                for (int i = size - 1; i >= 0; i--) {
                    int threshold = thresholds[i];
                    // With calculateExclusively set, exactly 8.0 hours skips the 8-hour rate and
                    // uses the 7-hour rate. Without it, 8.0 hours takes the 8-hour rate.
                    if ((calculateExclusively && hours > threshold) || (!calculateExclusively && hours >= threshold)) {
                        Double allowance = allowances[i];
                        if (allowance != null) {
                            amount = allowance.doubleValue();
                            return amount;
                        }
                        for (int j = i; j >= 0 && allowance == null; j--) {
                            allowance = allowances[j];
                        }

                        if (allowance != null) {
                            amount = allowance.doubleValue();
                        }

                    }

                }
            }
            return amount;
        } else { // czech currency 
            // Czech tables ignore both newRegulation and calculateExclusively, and always compare
            // inclusively with >=. The conversion rate is applied to the result, which is rounded
            // to PRECISION_CZ decimals.
            double conversionRate = Travel.getConversionRate(application, travel, czechCZK, false);
            for (int i = sizeCZ - 1; i >= 0; i--) {
                int threshold = thresholdsCZ_CZK[i];
                // The EUR thresholds (1, 12, 18) replace the CZK thresholds (5, 12, 18) when
                // czechCEUR is set. This also holds when both flags are true.
                if (czechCEUR == true) {
                    threshold = thresholdsCZ_EUR[i];
                }
                if (hours >= threshold) {
                    Double allowance = allowancesCZ_CZK[i];
                    if (czechCEUR == true) {
                        allowance = allowancesCZ_EUR[i];
                    }
                    if (allowance != null) {
                        amount = allowance.doubleValue();
                        return Value.round(amount * conversionRate, PRECISION_CZ);
                    }
                    for (int j = i; j >= 0 && allowance == null; j--) {
                        allowance = allowancesCZ_CZK[j];
                        if (czechCEUR == true) {
                            allowance = allowancesCZ_EUR[j];
                        }
                    }

                    if (allowance != null) {
                        amount = allowance.doubleValue();
                        amount = Value.round(amount * conversionRate, PRECISION_CZ);

                    }
                }

            }
            return amount;

        }
    }

    public double getAllowanceAmount2(double hours) {
        double amount = 0.0;
        for (int i = size - 1; i >= 0; i--) {
            int threshold = thresholds[i];
            if ((calculateExclusively && hours > threshold) || (!calculateExclusively && hours >= threshold)) {
                Double allowance = allowances2[i];
                if (allowance != null) {
                    amount = allowance.doubleValue();
                    return amount;
                }
                for (int j = i; j >= 0 && allowance == null; j--) {
                    allowance = allowances2[j];
                }

                if (allowance != null) {
                    amount = allowance.doubleValue();
                }

            }

        }
        return amount;
    }

	  /**
	   * Calculates the proportion of the daily allowance which needs to be deducted for the meals of a day
	   * 
	   * @param travelDoc  which is the Reisekosten document being calculated
	   *
	   * @param flatRate which is the document which contains the percentages per meal type
	   * 
	   * @param date for which the reduction is calculated
	   * 
	*/
    private double getMealReduction(Document travelDoc, Document flatRate, DateTime date) {
        double factorReduct = 0.0;

		Application application = travelDoc.getApplication();

		
		if (flatRate != null && flatRate.hasValue("PercentageBreakfast") && flatRate.hasValue("PercentageBreakfastHotel")
				&& flatRate.hasValue("PercentageLunch") && flatRate.hasValue("PercentageDinner")) {

			boolean firstDay = false;
			boolean lastDay = false;
			DateTime compareDate = new DateTime(date);
			// Both sides are cut to midnight so that only calendar days are compared. Otherwise
			// the times of day would make the first-day and last-day checks fail.
			compareDate.setMidnight(false);
			if (!travelDoc.getValue("TimeBegin").isNull()){
				DateTime travelBegin = travelDoc.dateTimeValue("TimeBegin");
				travelBegin.setMidnight(false);
				if (compareDate.compareTo(travelBegin) == 0) {
					firstDay = true;
				}				
			}
			if (!travelDoc.getValue("TimeEnd").isNull()){
				DateTime travelEnd = travelDoc.dateTimeValue("TimeEnd");
				travelEnd.setMidnight(false);
				if (compareDate.compareTo(travelEnd) == 0) {
					lastDay = true;
				}				
			}
			
			
			Query query = new Query();
			query.setAccessControl(false);
			query.setDocumentType("Food");
			query.add(Query
					.exp("Travel", "=", new Value(travelDoc.createDocumentLink())));

			// Meals dated before the first day count toward the first day, and meals dated after
			// the last day count toward the last day. On a one-day trip (first and last day both
			// true), no date filter is added, so every meal of the travel counts.
			if (firstDay == true && lastDay == false) {
				// only for first day
				query.add(Query.exp("Date", "<=", new Value(date)));
			} else if (lastDay == true && firstDay == false) {
				// only for last day
				query.add(Query.exp("Date", ">=", new Value(date)));
			} else if (firstDay == false && lastDay == false) {
				// intermediate day
				query.add(Query.exp("Date", "=", new Value(date)));
			}

			// sum up the reductions of all meals found
			CollectionDocument meals = application.performQuery(query);
			for (int i = 0; i < meals.getDocumentCount(); i++) {
				Document mealDoc = meals.getDocument(i);
				// Number multiplies the percentage, so two dinners reduce twice as much. Meals
				// with a null FoodCost, or an unlisted type, are skipped.
				int number = mealDoc.intValue( "Number" );
				String mealType = "";
				if (!mealDoc.getValue( "FoodCost" ).isNull()) {
					mealType = mealDoc.stringValue( "FoodCost" );
						if (mealType.equals( "Breakfast" )) {
							factorReduct = factorReduct + (0.01 * flatRate.doubleValue( "PercentageBreakfast" ) * number );			
						} else if (mealType.equals( "BreakfastHotel" )) {
							factorReduct = factorReduct + (0.01 * flatRate.doubleValue( "PercentageBreakfastHotel" ) * number );
						} else if (mealType.equals( "Lunch" )) {
							factorReduct = factorReduct + (0.01 * flatRate.doubleValue( "PercentageLunch" ) * number );					
						} else if (mealType.equals( "Dinner" )) {
							factorReduct = factorReduct + (0.01 * flatRate.doubleValue( "PercentageDinner" ) * number );
						}
				} 
			}

		} 
        return factorReduct;
    }

    
    /**
     * correct the travel Hours into the effective hours an employee is on travel considering all overlaps with
     * other simultaneous travels. Should be used for project allowances. 
     * 
     * @return 
     */
    public static double getEmployeeTravelHoursDay(Document callingTravel, DateTime relevantDay, double hours){
        double dayHours = hours;

        if (callingTravel != null && callingTravel.hasValue("TravelHeader")) {
            Application application = callingTravel.getApplication(); 

            
            if ( !callingTravel.getValue("TravelHeader").isNull() ) {
                try{
                    DocumentLink headerLink = callingTravel.documentLinkValue("TravelHeader");
                    headerLink.setAccessControl(false);
                    Document travelHeader = application.getDocument(headerLink);

                    if (travelHeader != null) {
                        ValueList travels = travelHeader.collectionValue("Travels");

                        if (travels.size() > 1) {
                            //there are other travel documents in the group						
                            DateTime firstBegin = null;
                            DateTime latestEnd = null;

                            DateTime relevantDayBegin = new DateTime(relevantDay);
                            relevantDayBegin.setMidnight(false);
                            DateTime relevantDayEnd = new DateTime(relevantDay);
                            relevantDayEnd.setMidnight(true);                             

                            for (int t = 0; t < travels.size(); t++) {
                                try {
                                    DocumentLink travelLink = travels.get(t).documentLinkValue();
                                    travelLink.setAccessControl(false);					
                                    Document travelDoc = application.getDocument(travelLink);
                                    if (travelDoc != null) {

                                        DateTime travelBegin = travelDoc.dateTimeValue("TimeBegin");
                                        DateTime travelEnd = travelDoc.dateTimeValue("TimeEnd");	
                                        //Workaround for 24:00 travels. Using a value that is 1 secound before
                                        // the travel end date
                                        DateTime travelEndIncl = travelDoc.dateTimeValue("TimeEnd");
                                        travelEndIncl.add(Calendar.SECOND, -1);

                                        // Only the day of the month is compared, not the month or
                                        // the year.
                                        if (travelBegin.get(Calendar.DAY_OF_MONTH) == relevantDay.get(Calendar.DAY_OF_MONTH)) {		
                                            if (firstBegin == null) {
                                                firstBegin = travelBegin;
                                            } else {
                                                if (travelBegin.compare(firstBegin) < 0) {
                                                    firstBegin = travelBegin;
                                                }
                                            }
                                        }

                                        // A travel running past this day caps the end at midnight
                                        // of the day.
                                        if(relevantDayEnd.compare(travelEnd)<0 && travelBegin.compare(relevantDayEnd)<0){
                                            latestEnd = relevantDayEnd;
                                        }
                                        if (travelEnd.get(Calendar.DAY_OF_MONTH) == relevantDay.get(Calendar.DAY_OF_MONTH) ||
                                                travelEndIncl.get(Calendar.DAY_OF_MONTH) == relevantDay.get(Calendar.DAY_OF_MONTH)) {			
                                            if (latestEnd == null) {
                                                latestEnd = travelEnd;
                                            } else {
                                                if (latestEnd.compare(travelEnd) < 0) {
                                                    latestEnd = travelEnd;
                                                }
                                            }										

                                        }

                                        // A travel that started before this day begins at its
                                        // midnight.
                                        if (travelBegin.compare(relevantDayBegin )<0 && relevantDayBegin.compare(travelEnd)<0){
                                            firstBegin = relevantDayBegin;
                                        }

                                    }
                                } catch (DatastoreException ex) {
                                    application.log(ex);
                                } catch (AccessException ex) {
                                    // Zugriffsverletzung wird ignoriert
                                }

                            }

                            if (firstBegin != null && latestEnd != null) {
                                // Milliseconds divided by 3 600 000 gives hours. For example,
                                // 08:00 to 17:30 gives 9.5.
                                dayHours = ((latestEnd.getTime().getTime()- firstBegin.getTime().getTime())/3600000.0);
                            }
                        }
                    }
                } catch (DatastoreException ex) {
                    application.log(ex);
                } catch (AccessException ex) {
                    // Zugriffsverletzung wird ignoriert
                }
            }
        }
        return dayHours;
    }

    public static Document getFirstTravelForHeader(Document callingTravel) {
      Document firstTravel = null;
      
      if ( callingTravel != null && 
           callingTravel.hasValue("TravelHeader")){

        Application application = callingTravel.getApplication(); 
        if ( !callingTravel.getValue("TravelHeader").isNull() ) 
          try{
            DocumentLink headerLink = callingTravel.documentLinkValue("TravelHeader");
            headerLink.setAccessControl(false);
            Document travelHeader = application.getDocument(headerLink);
            if (travelHeader != null) {
              ValueList travels = travelHeader.collectionValue("Travels");                      
              if (travels.size() > 0) {

                try {
                  DocumentLink travelLink = travels.get(0).documentLinkValue();
                  travelLink.setAccessControl(false);					
                  Document travelDoc = application.getDocument(travelLink);
                  if (travelDoc != null) {
                    firstTravel = travelDoc;
                  }
                } catch (Exception  ex) {
                  application.log(ex);
                }

              }
            }
          } catch (Exception  ex) {
            application.log(ex);
          }
        }
      
       return firstTravel;
    }

    public Double[] firstLastDayAllowanceNew(Document travelDoc, boolean newRegulation) {
        Double[] allowances = new Double[2];
        allowances[0] = getAllowanceAmount(hoursFirstDay, newRegulation);
        allowances[1] = getAllowanceAmount(hoursLastDay, newRegulation);

       if (travelDoc.hasValue("AddArrivalDeparture") && travelDoc.booleanValue("AddArrivalDeparture") == true) {
            // A partial day gets the flat arrival/departure amount in place of the threshold rate.
            // A day of 0 hours keeps its lookup amount.
            if (hoursFirstDay < 24 && hoursFirstDay > 0) {
                allowances[0] = allowanceArrivalDeparture;
            }
            if (hoursLastDay < 24 && hoursLastDay > 0) {
                allowances[1] = allowanceArrivalDeparture;
            }
        } else {
            // do not add arrival/departure, see, if a threshold 
            // is reached by adding up hours first day and hours last day        	
            if (hoursFirstDay > 0 && hoursLastDay > 0
                    && hoursFirstDay < 24 && hoursLastDay < 24
                    && hoursFirstDay < 8 && hoursLastDay < 8
                    && fullDays < 1) {
                    double hoursTravel = hoursFirstDay + hoursLastDay;
                    if (hoursFirstDay > hoursLastDay) {
                        allowances[0] = getAllowanceAmount(hoursTravel, newRegulation);
                    } else {
                        allowances[1] = getAllowanceAmount(hoursTravel, newRegulation);                    	
                    }
            }
        }
        return allowances;
    }
   
}
