/*
 * Says whether a Feature is enabled and gives the text to show when it is not. isAvailable returns
 * false for both features and for any other value, so callers checking it get the unavailable
 * path.
 */
package almetix.haze.itsme.features;

public class FeatureMessages {

    private static FeatureMessages instance;

    public FeatureMessages()
    {

    }

    public static FeatureMessages getInstance()
    {
        // Created on the first call and the same object is returned afterwards.
        if (instance==null) instance = new FeatureMessages();
        return instance;
    }

    public boolean isAvailable(Feature feature)
    {
        switch (feature)
        {
            case multipleCategories:
                return false;
            case multipleFinancialAccounts:
                return false;
        }
        return false;
    }

    public String getComingSoonMessage()
    {
        return "Coming soon";
    }

    public String getUnavailableMessage(Feature feature)
    {
        switch (feature)
        {
            case multipleCategories:
                return "Category creating is not available in current early access version";
            case multipleFinancialAccounts:
                return "3+ Financial accounts are not available in current early access version";

        }
        // Fallback text for a feature that has no specific message above.
        return "This feature not available";
    }
}
