package me.obratix.obratix.network.obratix

/** The backend's answer to an import request; the screens only wait for it to complete. */
class ImportResponse
