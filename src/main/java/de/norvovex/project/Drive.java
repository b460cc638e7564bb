package de.norvovex.project;

import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.money.Currency;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

public class Drive extends DirectProjectDependant {

    /**
     * Wraps a drive document; every getter reads fields of bobData by name.
     */
    public Drive( Document bobData ) {
        super( bobData );
    }

    /**
     * Gib das Fahrzeug zurück.
     * @return das Fahrzeug
     */
    public Document getVehicle() {
        Value value = bobData.getValue( "CarCharacteristic" );
        if( value == null || value.isNull() ) {
            return null;
        } else {
            // The vehicle is loaded with access control switched off on its link, unlike
            // getTravel, so a drive can be costed even if the user may not open the vehicle
            // document.
            DocumentLink documentLink = value.documentLinkValue();
            documentLink.setAccessControl( false );
            Document document = null;
            Application application = bobData.getApplication();
            // An access or not-found failure is only logged, so callers get null exactly as if no
            // vehicle were set.
            try {
                document = application.getDocument( documentLink );
            } catch( AccessException ex ) {
                application.log( ex );
            } catch( DataNotFoundException ex ) {
                application.log( ex );
            }
            return document;
        }
    }

    /**
     * Liegt ein Cash Up vor?
     * @return wenn true, so liegt ein Cash Up vor
     */
    public boolean isCashUp() {
        // A missing CashUp field counts as false.
        boolean cashUp = false;
        Value cashUpSet = bobData.getValue( "CashUp" );
        if( null != cashUpSet ) {
            cashUp = cashUpSet.booleanValue();
        }
        return cashUp;
    }

    /**
     * Gib den Travel zurück.
     * @return das Travel
     */
    public Document getTravel() {
        Value value = bobData.getValue( "Travel" );
        if( value == null || value.isNull() ) {
            return null;
        } else {
            DocumentLink documentLink = value.documentLinkValue();
            Document document = null;
            Application application = bobData.getApplication();
            try {
                // This is the same lookup as getVehicle, but it keeps the link's access control,
                // so an access failure yields a logged null.
                document = application.getDocument( documentLink );
            } catch( AccessException ex ) {
                application.log( ex );
            } catch( DataNotFoundException ex ) {
                application.log( ex );
            }
            return document;
        }
    }

    /**
     * Gib die gewählte Alternative zurück: Miles (Default), Hours oder eine andere.
     * @return die Alternative
     */
    public String getAlternative() {
        // May be null; driveCost then treats the drive as "Miles".
        return bobData.stringValue( "Alternative" );
    }

    /**
     * Berechne die Stunden zwischen Beginn und Ende der Fahrt.
     * @return die Stunden
     */
    public double getHours() {
        DateTime driveBegin = bobData.dateTimeValue( "DriveBegin" );
        DateTime driveEnd = bobData.dateTimeValue( "DriveEnd" );
        // If either time is missing the duration is 0 rather than an error.
        if( driveBegin == null || driveEnd == null ) {
            return 0;
        } else {
            double hours = 0;
            // This is not clamped, so an end before the begin gives negative hours. For example,
            // 90 minutes apart gives 5400000 ms / 3600000 = 1.5.
            long msecs = driveEnd.getTime().getTime() - driveBegin.getTime().getTime();
            hours = msecs / 3600000d;
            return hours;
        }
    }

    /**
     * Berechne die Kosten der Fahrt inklusive Passagierkosten in der internen Waehrung.
     * @return die Kosten des Einsatzes (intern, extern)
     */
    public double[] driveCost() {
        // Returns only the internal-currency row, as [intern, extern].
        return driveCost( getAlternative() );
    }

    /**
     * Berechne die Kosten, Interne Waehrung
     * @param alternative die zu berechnende Alternative (Miles, Hours oder eine andere)
     * @return die Kosten
     */
    public double[] driveCost( String alternative ) {
        try {
            // With no local currency no conversion is called, so the exception path is not reached
            // from here. Row 0 holds the internal-currency values.
            return driveCost( alternative, null, null, null )[0];
        } catch( NoExchangeRateException ex ) {
            // After the fatal report this returns null, so callers must handle a missing array.
            BSM.fatal( ex, ex.getMessage() );
            return null;
        }
    }

    /**
     * Berechne die Kosten, wahlweise mit anderer Zeit. Die Berechnung erfolgt in der
     * internen Waehrung und wahlweise (externen / Kunden) Waehrung, sofern nicht null.
     * @param alternative die gewählte Alternative
     * @param newHours optional, ein abweichender Wert für die Stunden, null für Default
     * @param localCurrency Ziel Waehrung
     * @param conversionDate Datum für Waehrungsumrechnung, null wenn localCurrency null ist
     * @return die Kosten des Einsatzes [interne, lokale Waehrung][intern, extern]
     * @throws NoExchangeRateException wenn kein Wechselkurs existiert
     */
    public double[][] driveCost( String alternative, Value newHours, Currency localCurrency,
            DateTime conversionDate )
            throws NoExchangeRateException {
        // Layout is result[currency][side]. Row 0 is the internal currency and row 1 the local
        // currency. Column 0 is the internal cost and column 1 the customer cost. If localCurrency
        // is null, row 1 repeats the config rates unconverted.
        double [][] result = new double[2][2];
        result[0][0] = 0;
        result[0][1] = 0;
        result[1][0] = 0;
        result[1][1] = 0;
        Application application = bobData.getApplication();
        double hours = 0;
        double km = 0;
        double kilometerPrice = 0;
        double kilometerPrice2 = 0;
        double kilometerPriceCust = 0;
        double kilometerPrice2Cust = 0;
        double hourlyWagePrice = 0;
        double hourlyWagePrice2 = 0;
        double hourlyWagePriceCust = 0;
        double hourlyWagePrice2Cust = 0;
        // Zeiten holen.
        if( newHours == null ) {
            // Explicit hours replace the DriveBegin/DriveEnd span, for example when costing with
            // an alternative time.
            hours = getHours();
        } else {
            hours = newHours.doubleValue();
        }
        km = bobData.doubleValue( "Distance" );
        // Lohn und Tarife holen.
        // Internal Preise
        Projectile projectile = (Projectile) application.getComponentOfType(
                de.norvovex.projectile.Projectile.class );
        MoneyExchange moneyExchange = projectile.getMoneyExchange();
        Currency internalCurrency = projectile.getDefaultCurrency();
        ConfigDocument config = projectile.getConfig();
        // Fahrtkosten intern.
        Value kilometerPriceCallable = config.getDistanceFlatRateInternal();
        // Each rate is read twice: the first copy stays in internal currency for row 0, and the
        // second may be converted for row 1.
        Value kilometerPriceCallable2 = config.getDistanceFlatRateInternal();
        if( null != localCurrency ) {
            kilometerPriceCallable2 = new Value( moneyExchange.convert(
                    kilometerPriceCallable2.doubleValue(),
                    internalCurrency.getPrintConstant(),
                    localCurrency.getPrintConstant(), conversionDate ) );
        }
        // Fahrtkosten extern.
        Value kilometerPriceCustCallable = config.getDistanceFlatRate();
        Value kilometerPrice2CustCallable = config.getDistanceFlatRate();
        if( null != localCurrency ) {
            kilometerPrice2CustCallable = new Value( moneyExchange.convert(
                    kilometerPrice2CustCallable.doubleValue(),
                    internalCurrency.getPrintConstant(),
                    localCurrency.getPrintConstant(), conversionDate ) );
        }
        // Stunden intern.
        Value hourlyWagePriceCallable = config.getTravelHourlyPriceInternal();
        Value hourlyWagePrice2Callable = config.getTravelHourlyPriceInternal();
        if( null != localCurrency ) {
            hourlyWagePrice2Callable = new Value( moneyExchange.convert(
                    hourlyWagePrice2Callable.doubleValue(),
                    internalCurrency.getPrintConstant(),
                    localCurrency.getPrintConstant(), conversionDate ) );
        }
        // Stunden extern.
        Value hourlyWagePriceCustCallable = config.getTravelHourlyPrice();
        Value hourlyWagePrice2CustCallable = config.getTravelHourlyPrice();
        if( null != localCurrency ) {
            hourlyWagePrice2CustCallable = new Value( moneyExchange.convert(
                    hourlyWagePrice2CustCallable.doubleValue(),
                    internalCurrency.getPrintConstant(),
                    localCurrency.getPrintConstant(), conversionDate ) );
        }
        Value fahrtkostenKalkIntern = null;
        Value fahrtkostenKalkInternLocal = null;
        Document vehicle = getVehicle();
        // The vehicle's Price and Price2 replace the config kilometre rates. Price2 is taken as
        // already in local currency and is not converted.
        if( vehicle != null ) {
            fahrtkostenKalkIntern = vehicle.getValue( "Price" );
            if( vehicle.has( "Price2" ) ) {
                fahrtkostenKalkInternLocal = vehicle.getValue( "Price2" );
            }
        }
        if( J.notNull( fahrtkostenKalkIntern ) ) {
            kilometerPrice = fahrtkostenKalkIntern.doubleValue();
        } else {
            kilometerPrice = kilometerPriceCallable.doubleValue();
        }
        if( J.notNull( fahrtkostenKalkInternLocal ) ) {
            kilometerPrice2 = fahrtkostenKalkInternLocal.doubleValue();
        } else {
            kilometerPrice2 = kilometerPriceCallable2.doubleValue();
        }
        if( vehicle != null ) {
            if( vehicle.hasValue( "PriceExternal" ) && !vehicle.getValue(
                    "PriceExternal" ).isNull() ) {
                kilometerPriceCustCallable = vehicle.getValue( "PriceExternal" );
                // PriceExternal sets both customer rates. PriceExternal2 must be checked after it
                // so that it can override the local-currency rate only.
                kilometerPrice2CustCallable = vehicle.getValue( "PriceExternal" );
            }
            if( vehicle.hasValue( "PriceExternal2" ) && !vehicle.getValue(
                    "PriceExternal2" ).isNull() ) {
                kilometerPrice2CustCallable = vehicle.getValue( "PriceExternal2" );
            }
        }
        Document project = getProject().getDocument();
        // The project's amount overrides only the internal-currency customer rate. Row 1 keeps the
        // vehicle or config value.
        if( project != null && project.hasValue( "TravelCostVehicleAmount" ) && !project.getValue(
                "TravelCostVehicleAmount" ).isNull() ) {
            kilometerPriceCustCallable = project.getValue( "TravelCostVehicleAmount" );
        }
        kilometerPriceCust = kilometerPriceCustCallable.doubleValue();
        kilometerPrice2Cust = kilometerPrice2CustCallable.doubleValue();
        // Auf zwei Nachkommastellen genau runden!
        kilometerPrice = Value.round( kilometerPrice, 2 );
        kilometerPrice2 = Value.round( kilometerPrice2, 2 );
        kilometerPriceCust = Value.round( kilometerPriceCust, 2 );
        kilometerPrice2Cust = Value.round( kilometerPrice2Cust, 2 );

        hourlyWagePrice = hourlyWagePriceCallable.doubleValue();
        hourlyWagePrice2 = hourlyWagePrice2Callable.doubleValue();
        hourlyWagePriceCust = hourlyWagePriceCustCallable.doubleValue();
        hourlyWagePrice2Cust = hourlyWagePrice2CustCallable.doubleValue();
        if( alternative == null ) {
            alternative = "Miles";
        }
        // "Miles" charges distance only, and "Hours" charges time only. Any other value charges
        // both added together.
        if( alternative.equals( "Miles" ) ) {
            result[0][0] = kilometerPrice * km;
            result[0][1] = kilometerPriceCust * km;
            result[1][0] = kilometerPrice2 * km;
            result[1][1] = kilometerPrice2Cust * km;
        } else if( alternative.equals( "Hours" ) ) {
            result[0][0] = hourlyWagePrice * hours;
            result[0][1] = hourlyWagePriceCust * hours;
            result[1][0] = hourlyWagePrice2 * hours;
            result[1][1] = hourlyWagePrice2Cust * hours;
        } else {
            result[0][0] = kilometerPrice * km + hourlyWagePrice * hours;
            result[0][1] = kilometerPriceCust * km + hourlyWagePriceCust * hours;
            result[1][0] = kilometerPrice2 * km + hourlyWagePrice2 * hours;
            result[1][1] = kilometerPrice2Cust * km + hourlyWagePrice2Cust * hours;
        }
        // Passagierkosten dazu addieren.
        double [] passengerCost = getPassengerExpenses( bobData );
        result[0][0] += passengerCost[0];
        result[0][1] += passengerCost[0];
        double passengerCost2 = passengerCost[1];
        // A zero second rate is read as "not set", and the default cost is then converted into the
        // local currency. Without a local currency the zero is added as is.
        if( ( passengerCost2 == 0 ) && ( null != localCurrency ) ) {
            passengerCost2 = moneyExchange.convert( passengerCost[0],
                    internalCurrency.getPrintConstant(),
                    localCurrency.getPrintConstant(), conversionDate );
        }
        result[1][0] += passengerCost2;
        result[1][1] += passengerCost2;
        return result;
    }

    /**
     * Returns [default-rate cost, second-rate cost] for the passengers of the given drive
     * document, as count * rate per distance * Distance.
     */
    public static double[] getPassengerExpenses( Document drive ) {
        // Fahrtkosten für Mitfahrer.
        Application application = drive.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType(
                de.norvovex.projectile.Projectile.class );
        ConfigDocument config = projectile.getConfig();
        // Fahrtkosten für Mitfahrer holen (Default aus Config).
        double costRate = config.getDistanceFlatRatePassenger().doubleValue();
        // Fahrtkosten für Mitfahrer ext.
        double costRateCust = 0;
        // The defaults come from config. The second rate starts at 0, so without a vehicle value
        // it adds nothing.
        Document vehicle = null;
        // Evtl. aus Fahrzeug holen.
        try {
            // Datastore or access failures are only logged and the config defaults stay in effect.
            vehicle = drive.followLink( "CarCharacteristic", false );
            if( vehicle != null ) {
                if( vehicle.hasValue( "CompanyCar" ) ) {
                    boolean companyCar = vehicle.booleanValue( "CompanyCar" );
                    // A company car carries passengers at no cost, before any rate or count is
                    // looked at.
                    if( companyCar ) {
                        return new double[]{ 0, 0 };
                    }
                }
                if( vehicle.hasValue( "DistanceFlatRatePassenger" ) ) {
                    Value passengerRate = vehicle.getValue( "DistanceFlatRatePassenger" );
                    // A present but empty vehicle value keeps the config default.
                    if( !passengerRate.isNull() ) {
                        costRate = vehicle.doubleValue( "DistanceFlatRatePassenger" );
                    }
                }
                if( vehicle.hasValue( "DistanceFlatRatePassenger2" ) ) {
                    Value passengerRateCust = vehicle.getValue( "DistanceFlatRatePassenger2" );
                    if( !passengerRateCust.isNull() ) {
                        costRateCust = vehicle.doubleValue( "DistanceFlatRatePassenger2" );
                    }
                }
            }
        } catch( DatastoreException ex ) {
            application.log( ex );
        } catch( AccessException ex ) {
            application.log( ex );
        }
        // Anzahl der Passagiere holen.
        int numPassengers = drive.intValue( "PassengerNumber" );
        // Wenn keine Passagierkosten aufgeschlagen werden sollen, dann keine Passagiere
        // verrechnen.
        if( !projectile.getSettings().getAddPassengerCosts() ) {
            // With the setting off the count is forced to 0, so both results become 0 whatever the
            // rates are.
            numPassengers = 0;
        }
        // Fahr Distanz.
        double distance = drive.doubleValue( "Distance" );
        // Kosten berechnen und zurück geben.
        double[] passengerCost = new double[2];
        // Kosten berechnen für den Default Preis.
        passengerCost[0] = numPassengers * costRate * distance;
        // Kosten berechnen für den 2. Preis.
        passengerCost[1] = numPassengers * costRateCust * distance;
        // For example, 2 passengers at 0.30 over 100 gives 60 in passengerCost[0].
        return passengerCost;
    }

}
