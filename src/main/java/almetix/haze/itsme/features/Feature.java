/*
 * Named feature switches that FeatureMessages checks and supplies text for.
 */
package almetix.haze.itsme.features;

public enum Feature {
    multipleFinancialAccounts,
    multipleCategories
}
