/*
 * Prepaid variant of PaycardPluginService; it adds no members.
 */
package hr.taltalix.paycardplugin.model;

public interface PrepaidPluginService extends PaycardPluginService
{
}
