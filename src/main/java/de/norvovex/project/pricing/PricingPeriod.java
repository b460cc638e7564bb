package de.norvovex.project.pricing;

import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

/**
 * A period of a job with one hourly price (salary or full cost) and the share of the job's
 * estimated time that falls into it.
 */
public class PricingPeriod
{
  private DateTime beginDate;
  private DateTime endDate;
  private Value hourlyPrice;
  private double time;

  /**
   * @param time the hours of the period
   * @param timeFactor the period's share of the job's estimate, time is already multiplied by it
   * @param source the document the price comes from
   */
  public PricingPeriod( DateTime beginDate, DateTime endDate, Value hourlyPrice, double time,
    double timeFactor, DocumentLink source )
  {
    this.beginDate = beginDate;
    this.endDate = endDate;
    this.hourlyPrice = hourlyPrice;
    // The hours are kept as given. They must already be multiplied by the period's share, because
    // getCost uses them unchanged.
    this.time = time;
  }

  public DateTime getBeginDate()
  {
    return beginDate;
  }

  /** The hours times the hourly price; 0 without a price. */
  public double getCost()
  {
    // A missing or null price counts as 0, so a period without a price adds nothing to a sum. For
    // example, 7.5 hours at 80 give 600.
    return hourlyPrice == null || hourlyPrice.isNull() ? 0 : time * hourlyPrice.doubleValue();
  }

  public DateTime getEndDate()
  {
    return endDate;
  }

  public Value getHourlyPrice()
  {
    return hourlyPrice;
  }
}
