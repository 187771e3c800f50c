/*
 * Service interface whose Companion field exposes the shared client factory.
 */
package me.obratix.obratix.network.youtube;

public interface YoutubeApi {

    YoutubeClientFactory Companion = YoutubeClientFactory.$$INSTANCE;
}
