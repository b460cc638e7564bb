package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.money.Currency;
import de.norvovex.pmkernel.util.TravelUtils;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Rules of travels (documents of template "Travel"): which travel cost regulation applies, where
 * a travel goes, how its time divides into days.
 */
public class Travel {

  private final Document travel;

  public Travel( Document travel ){
    this.travel = travel;
  }

  /** Links to the travel's drives (Drive.Travel), read without access control. */
  public ValueList getDrives(){
    return getLinked( "Drive" );
  }

  /** Links to the travel's receipts (Receipt.Travel), read without access control. */
  public ValueList getReceipts(){
    return getLinked( "Receipt" );
  }

  private ValueList getLinked( String type ){
    ValueList links = new ValueList();
    // An unsaved travel has no id and so nothing linked to it. The empty list is returned without
    // a query.
    if( travel.getId() != null ){
      Query query = Query.create( false, type );
      // The field is named by the type, as in "Drive.Travel" or "Receipt.Travel".
      query.add( type + ".Travel", "=", new Value( travel.createDocumentLink() ) );
      for( Document document : travel.getApplication().performQuery( query ) ){
        links.add( document.createDocumentLink() );
      }
    }
    return links;
  }

  /** What is to be billed for the travel: { net, gross }, as by the fuller form below. */
  public static double[] getAmountToBeBilled( Application application, Document travel, Document invoice,
      boolean ignorePassengerCosts, boolean asBlock, boolean billReceiptsIndependently ){
    return getAmountToBeBilled( application, travel, invoice, ignorePassengerCosts, asBlock, billReceiptsIndependently, false );
  }

  /**
   * What is to be billed for the travel: { net, gross }. Nothing for a travel of billing type
   * none; otherwise its costs, catering, drives and receipts (TravelUtils.travelCost). The
   * invoice and the billing flags (passenger costs, block, receipts billed on their own lines)
   * are taken as the callers pass them; the costs do not yet tell those parts apart.
   */
  public static double[] getAmountToBeBilled( Application application, Document travel, Document invoice,
      boolean ignorePassengerCosts, boolean asBlock, boolean billReceiptsIndependently, boolean flag ){
    // Billing type none wins over every flag and over all costs.
    if( TravelUtils.BILLING_NONE.equals( travel.stringValue( "BillingType" ) ) ){
      return new double[]{ 0, 0 };
    }
    return TravelUtils.travelCost( travel, false );
  }

  /** The day the new travel cost regulation holds from ("DateNewTravelRegulation" of the "Projectile" customization), null if none is set. */
  public static DateTime getDateNewRegulation( Application application ){
    Projectile projectile = application.getComponentOfType( Projectile.class );
    Document config = projectile.getCustomization( "Projectile" );
    return config == null ? null : config.dateTimeValue( "DateNewTravelRegulation" );
  }

  /**
   * Whether the new regulation is in place; with checkDate only for a travel that begins on or
   * after its day. No regulation day, or no travel to check, means the old regulation.
   */
  public static boolean newRegulationApplies( Document travel, boolean checkDate ){
    if( travel == null ){
      return false;
    }
    DateTime dateNewRegulation = getDateNewRegulation( travel.getApplication() );
    if( dateNewRegulation == null ){
      return false;
    }
    if( !checkDate ){
      return true;
    }
    DateTime begin = travel.dateTimeValue( "TimeBegin" );
    // A travel without TimeBegin keeps the old regulation. A travel beginning exactly on the day
    // falls under the new one.
    return begin != null && begin.compareTo( dateNewRegulation ) >= 0;
  }

  /** Whether the flat rate is that of a country other than the configured one. */
  public static boolean travelAbroad( Document flatRate ){
    Projectile projectile = flatRate.getApplication().getComponentOfType( Projectile.class );
    ConfigDocument config = projectile.getConfig();
    String country = flatRate.stringValue( "Country" );
    // An empty Country counts as home, and without a config no flat rate counts as abroad.
    return config != null && !country.isEmpty() && !country.equals( config.getCountry() );
  }

  /** The costs of the travel: { net, gross } (TravelUtils.travelCost), read without access control. */
  public double[] travelCost(){
    return TravelUtils.travelCost( travel, false );
  }

  /**
   * The full costs of the travel: { net, gross } (TravelUtils.travelCost), access control applying
   * as asked; the billing flags are taken as in getAmountToBeBilled.
   */
  public double[] travelCost( boolean accessControl, boolean ignorePassengerCosts, boolean asBlock, boolean billReceiptsIndependently ){
    return TravelUtils.travelCost( travel, accessControl );
  }

  /**
   * The hours of the travel on its first day and on its last day, and the number of full days
   * between them. A travel within one day has all its hours on the first day.
   */
  public static double[] getHoursAndFullDays( Document travel ){
    DateTime begin = travel.dateTimeValue( "TimeBegin" );
    DateTime end = travel.dateTimeValue( "TimeEnd" );
    // A travel from Monday 18:00 to Wednesday 10:00 is two days apart and gives { 6, 10, 1 }.
    long days = begin.daysTill( end );
    if( days == 0 ){
      // Within one day, all hours go to the first day, with none on a last day and no full days.
      return new double[]{ hours( begin, end ), 0, 0 };
    }
    // This is midnight after the begin day; the first day's hours run up to it.
    Calendar endOfFirstDay = begin.getCalendar();
    endOfFirstDay.set( Calendar.HOUR_OF_DAY, 0 );
    endOfFirstDay.set( Calendar.MINUTE, 0 );
    endOfFirstDay.set( Calendar.SECOND, 0 );
    endOfFirstDay.set( Calendar.MILLISECOND, 0 );
    endOfFirstDay.add( Calendar.DAY_OF_MONTH, 1 );
    // This is midnight of the end day; the last day's hours run from it.
    Calendar startOfLastDay = end.getCalendar();
    startOfLastDay.set( Calendar.HOUR_OF_DAY, 0 );
    startOfLastDay.set( Calendar.MINUTE, 0 );
    startOfLastDay.set( Calendar.SECOND, 0 );
    startOfLastDay.set( Calendar.MILLISECOND, 0 );
    return new double[]{ hours( begin, new DateTime( endOfFirstDay.getTimeInMillis() ) ),
      hours( new DateTime( startOfLastDay.getTimeInMillis() ), end ), days - 1 };
  }

  /**
   * Travels that overlap the period: they begin before its end and end after its start. A missing
   * bound leaves that side open; null when both are missing.
   */
  public static QueryExpression getTravelIntervalQuery( DateTime start, DateTime end ){
    List<QueryExpression> parts = new ArrayList<QueryExpression>();
    if( end != null ){
      // The bounds are inclusive: a travel ending exactly at start, or beginning exactly at end,
      // counts.
      parts.add( Query.exp( "TimeBegin", "<=", new Value( end ) ) );
    }
    if( start != null ){
      parts.add( Query.exp( "TimeEnd", ">=", new Value( start ) ) );
    }
    // Both bounds must hold together. With neither bound the result is null, and callers must
    // leave the condition out.
    return parts.isEmpty() ? null : new QueryExpression( true, parts );
  }

  /**
   * As the travels overlapping the period (see above); without inclusive a travel only touching
   * its start or end does not count, and the condition is the one alternative of an "or" that the
   * caller can add further alternatives to (such as a travel beginning at the start exactly).
   */
  public static QueryExpression getTravelIntervalQuery( DateTime start, DateTime end, boolean inclusive ){
    if( inclusive ){
      return getTravelIntervalQuery( start, end );
    }
    List<QueryExpression> parts = new ArrayList<QueryExpression>();
    if( end != null ){
      // The bounds are strict: a travel that only touches start or end does not count.
      parts.add( Query.exp( "TimeBegin", "<", new Value( end ) ) );
    }
    if( start != null ){
      parts.add( Query.exp( "TimeEnd", ">", new Value( start ) ) );
    }
    // The "and" of the bounds is wrapped as the single alternative of an "or", so that callers can
    // add more alternatives.
    return parts.isEmpty() ? null : new QueryExpression( false, new QueryExpression( true, parts ) );
  }

  private static double hours( DateTime from, DateTime to ){
    // Milliseconds become hours, so 90 minutes (5,400,000 ms) gives 1.5.
    return ( to.getTime().getTime() - from.getTime().getTime() ) / 3600000d;
  }

  /**
   * The rate that converts the Czech allowance tables (in crowns, or in euros) into the default
   * currency at the end of the travel; 1 where no rate is known, which is logged.
   */
  public static double getConversionRate( Application application, Document travel, boolean crowns, boolean reverse ){
    Projectile projectile = application.getComponentOfType( Projectile.class );
    Currency defaultCurrency = projectile.getDefaultCurrency();
    String from = crowns ? "CZK" : "EUR";
    // Without a default currency, the rate is from the table currency to itself.
    String to = defaultCurrency == null ? from : defaultCurrency.getPrintConstant();
    try{
      // Converting 1 unit gives the rate at the travel's end. Reverse gives the rate the other
      // way, so 25 becomes 0.04.
      double rate = projectile.getMoneyExchange().convert( 1, from, to, travel.dateTimeValue( "TimeEnd" ) );
      return reverse ? 1 / rate : rate;
    }
    catch( NoExchangeRateException ex ){
      application.log( ex );
      // Returning 1 leaves amounts unconverted rather than failing the calculation.
      return 1;
    }
  }

}
