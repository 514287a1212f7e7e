/*
 * An immutable record of a social-network user's id, name, profile picture URL and network name.
 */
package melratec.rusdk.rusocial;

/**
 * A user of a social network, as handed to the native game.
 */
public class SocialUser
{
    private String m_id;
    private String m_name;
    private String m_profilePictureUrl;
    /**
     * Stored, but this class has no getter for it.
     */
    private String m_socialNetwork;

    public SocialUser(String id, String name, String profilePictureUrl, String socialNetwork)
    {
        m_id = id;
        m_name = name;
        m_profilePictureUrl = profilePictureUrl;
        m_socialNetwork = socialNetwork;
    }

    public String getId()
    {
        return m_id;
    }

    public String getName()
    {
        return m_name;
    }

    public String getProfilePictureUrl()
    {
        return m_profilePictureUrl;
    }
}
