package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.money.Currency;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

public class Food {

	protected Document food;

	public Food( Document food ) {
		this.food = food;
	}

	/**
	 * Calculate Meal amount
	 *
	 */
	public static void calculateMealAmount( Document mealDocument, Document flatRate, DateTime travelBegin ) {
		// A meal with a receipt keeps its entered amount, and only meals without a receipt are
		// computed here.
		if ( mealDocument != null && ( !mealDocument.hasValue( "Receipt") ||
				mealDocument.getValue( "Receipt" ).isNull() ) ) {
			Application application = mealDocument.getApplication();
			Value foodCost = mealDocument.getValue( "FoodCost" );
			DateTime date = mealDocument.dateValue( "Date" );

			int number =0;
			double breakfast = 0;
			double breakfastHotel = 0;
			double lunch = 0;
			double dinner = 0;
			double amount = 0;
			number = mealDocument.intValue( "Number" );
			Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
			ConfigDocument config = projectile.getConfig();


			Document travel = null;
			try {
				travel = mealDocument.followLink("Travel", false);
			}
			catch (Exception ex) {
				application.log(ex);
			}
			boolean newRegulation = Travel.newRegulationApplies( travel, true );
			boolean travelAbroad = false;

			boolean czechCZK = false;
			boolean czechCEUR = false;
			Value allowance24 = null;
			if ( flatRate != null ) {
				travelAbroad = Travel.travelAbroad( flatRate );

				if ( newRegulation && flatRate.hasValue( "DailyAllowance24New" ) ) {
					allowance24 = flatRate.getValue( "DailyAllowance24New" );
				}
				else {
					if ( flatRate.hasValue( "DailyAllowance24Internal" ) ) {
						allowance24 = flatRate.getValue( "DailyAllowance24Internal" );
					}
				}


				// Both Czech flags turn the new regulation off. When either flag is set, Amount is
				// not written at all.
				if ( flatRate.hasValue( "CZTravelCost" ) ) {
					czechCZK  = flatRate.booleanValue( "CZTravelCost" );
					newRegulation = false;
				}

				if ( flatRate.hasValue( "CZTravelCostEUR" ) ) {
					czechCEUR  = flatRate.booleanValue( "CZTravelCostEUR" );
					newRegulation = false;
				}
			}
			// Multi Currency 2: conversion factor from flat rate currency to project currency
			double factor = 1.0;
			if ( application.hasModule( "MultiCurrency2" ) ) {
				String fromCurrency = projectile.getDefaultCurrency().getPrintConstant();
				String toCurrency = projectile.getDefaultCurrency().getPrintConstant();
				boolean multiCurrency2 = application.hasModule( "MultiCurrency2" );
				if ( multiCurrency2 ) {
					try {
						Value flatRateCurrencyValue = mealDocument.getLinkedValue( null, "Travel.FlatRate.Currency", false, false );
						if ( flatRateCurrencyValue != null && !flatRateCurrencyValue.isNull() ) {
							DocumentLink fcl = flatRateCurrencyValue.documentLinkValue();
							fcl.setAccessControl( false );
							Document flatRateCurrencyDoc = application.getDocument( fcl );
							if ( flatRateCurrencyDoc != null ) {
								fromCurrency = new Currency( flatRateCurrencyDoc ).getPrintConstant();
							}
						}

						Value projectCurrencyValue = mealDocument.getLinkedValue( null, "Travel.Project.ProjectCurrency", false, false );
						if ( projectCurrencyValue != null && !projectCurrencyValue.isNull() ) {
							DocumentLink pcl = projectCurrencyValue.documentLinkValue();
							pcl.setAccessControl( false );
							Document projectCurrencyDoc = application.getDocument( pcl );

							if ( projectCurrencyDoc != null ) {
								toCurrency = new Currency( projectCurrencyDoc ).getPrintConstant();
								MoneyExchange moneyExchange = projectile.getMoneyExchange();
								try {
									factor = moneyExchange.convert( 1.0, fromCurrency, toCurrency, date );
								}
								catch ( NoExchangeRateException ex ) {
									application.log( ex );
								}
							}
						}
					}
					catch ( Exception ex ) {
						application.log( ex );
					}
				}	
			}

			if ( !czechCZK && !czechCEUR ) {

				Double factorReduct = null;
				if ( flatRate != null && allowance24 != null ) {
					String mealType = "";
					if ( !mealDocument.getValue( "FoodCost" ).isNull() ) {
						mealType = mealDocument.stringValue( "FoodCost" );
						if ( mealType.equals("Breakfast") && !flatRate.getValue( "PercentageBreakfast" ).isNull() ) {
							factorReduct = flatRate.doubleValue( "PercentageBreakfast" ) * 0.01 * number;
						}
						else if ( mealType.equals("BreakfastHotel") && !flatRate.getValue( "PercentageBreakfastHotel" ).isNull() ) {
							factorReduct = flatRate.doubleValue( "PercentageBreakfastHotel" ) * 0.01 * number;
						}
						else if ( mealType.equals("Lunch") && !flatRate.getValue( "PercentageLunch" ).isNull() ) {
							factorReduct = flatRate.doubleValue( "PercentageLunch" ) * 0.01 * number;
						}
						else if ( mealType.equals("Dinner") && !flatRate.getValue( "PercentageDinner" ).isNull() ) {
							factorReduct = flatRate.doubleValue( "PercentageDinner" ) * 0.01 * number;
						}
					}

					if ( factorReduct != null ) {
						// The foreign rule applies the meal-type percentage to the 24h allowance
						// times the count. For example, 24 × 20% × 2 meals gives 9.60, times the
						// currency factor.
						amount = allowance24.doubleValue() * factorReduct * factor;
					}
				}

				// Configured domestic rates are used only for domestic travel when no percentage
				// applied. For abroad travel without a percentage, the amount is 0.
				if ( !travelAbroad && factorReduct == null ) {

					if ( config != null ) {
						breakfast = Value.round( config.getBreakfast().doubleValue(), 2 );
						breakfastHotel = Value.round( (config.getBreakfastHotel()).doubleValue(), 2 );
						lunch = Value.round( (config.getLunch()).doubleValue(), 2 );
						dinner = Value.round((config.getDinner()).doubleValue(), 2);
					}

					if ( application.hasModule( "MultiCurrency2" ) ) {
						breakfast = Value.round( breakfast * factor, 6 );
						breakfastHotel = Value.round( breakfastHotel * factor, 6 );
						lunch = Value.round( lunch * factor, 6 );
						dinner = Value.round( dinner * factor, 6 );
					}

					// comparison mode 0 = equal
					if ( foodCost.compareTo( (byte) 0, new Value( "Breakfast" ) ) ) {
						amount = breakfast * number;
					}
					// This if does not chain to the Breakfast branch, but the values are
					// exclusive, so at most one branch assigns.
					if ( foodCost.compareTo( (byte) 0, new Value( "BreakfastHotel" ) ) ) {
						amount = breakfastHotel * number;
					}
					else if ( foodCost.compareTo( (byte) 0, new Value( "Lunch" ) ) ) {
						amount = lunch * number;
					}
					else if ( foodCost.compareTo( (byte) 0, new Value("Dinner" ) ) ) {
						amount = dinner * number;
					}
				}

				mealDocument.setValue( "Amount", new Value(amount) );
			}
		}
	}

}
